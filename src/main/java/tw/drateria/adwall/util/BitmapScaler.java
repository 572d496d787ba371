/*
 * Decodes an image stream and shrinks it uniformly to fit inside a width by height box, keeping
 * the aspect ratio and never enlarging it.
 */
package tw.drateria.adwall.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

/**
 * 縮放點陣圖
 */
public class BitmapScaler {

    /**
     * 縮放點陣圖
     */
    public static Bitmap decodeScaled(InputStream is, int width, int height) throws IOException {
        Bitmap bmp = BitmapFactory.decodeStream(is);
        float originWidth = bmp.getWidth();
        float originHeight = bmp.getHeight();
        float scale = 1.0f;
        float scaleWidth = width;
        float scaleHeight = height;

        if (originWidth > scaleWidth || originHeight > scaleHeight) {
            // The smaller ratio wins so both sides fit: 800×600 into 400×400 compares 0.5 with
            // 0.667, takes 0.5 and yields 400×300.
            if ((float)width / originWidth < (float)height / originHeight) {
                scale = (float)width / originWidth;
            } else {
                scale = (float)height / originHeight;
            }
        }
        // A zero or negative target gives a non-positive ratio, which falls back to 1 and leaves
        // the size unchanged.
        if (scale <= 0.0f) scale = 1.0f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }
}
