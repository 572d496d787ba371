/*
 * Image-load listener that fades an image in the first time each URI finishes loading in the
 * process and shows later loads of the same URI at once.
 */
package tw.drateria.adwall.comm;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FadeInImageListener extends SimpleImageLoadingListener {
    /**
     * Static and shared by every listener instance, so a URI faded in one list is not faded again
     * in another; entries are never removed.
     */
    private static List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The target view is assumed to be an ImageView; any other view type makes this cast
            // throw.
            ImageView imageView = (ImageView) view;
            // A failed load has no bitmap and returns early, so its URI is not recorded and can
            // still fade in on a later success.
            boolean firstDisplay = !loadedUrls.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUrls.add(imageUri);
            }
        }
    }
}
