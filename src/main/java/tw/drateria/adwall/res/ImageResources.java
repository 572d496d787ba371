/*
 * Builds Bitmaps and Drawables from three sources: files in the app's assets, Base64 strings in
 * base64Images, and color strings. The asset loaders open a path through AssetManager and decode
 * it with BitmapFactory. They differ on IOException: the Bitmap and nine-patch loaders return
 * null, while loadDrawableFromAssets returns an empty BitmapDrawable. base64Drawable takes its
 * Resources from OfferWallConfig.getContext(), so that context must be set before it is called.
 */
package tw.drateria.adwall.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.util.NinePatchChunk;

/**
 * 圖片元件
 */
public class ImageResources {
    /**
     * 圖片物件池
     */
    public static HashMap<String, String> base64Images = new Base64ImageMap();

    /**
     * 根據路徑從資源封包裡面取得圖片
     * 
     * @param ctx Context
     * @param path 路徑
     * @return Bitmap Image object
     */
    public static Bitmap loadBitmapFromAssets(Context ctx, String path) {
        AssetManager am = ctx.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream in = am.open(path);
            // decodeStream returns null for data it cannot decode, so null can come back without
            // an exception.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 從物件池裡取得Base64格式的圖片，並且解碼
     * 
     * @param key 圖片名稱
     * @return Bitmap Image object
     */
    public static Bitmap decodeBase64Bitmap(String key) {
        byte[] decode = Base64.decode(base64Images.get(key), Base64.DEFAULT);
        // Returns null if the decoded bytes are not a supported image format.
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * 根據路徑從資源封包裡面取得圖片
     * 
     * @param ctx Context
     * @param path 圖片路徑
     * @return Drawable Image Object
     */
    public static Drawable loadDrawableFromAssets(Context ctx, String path) {
        AssetManager am = ctx.getAssets();
        BitmapDrawable drawable = null;
        try {
            InputStream in = am.open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // Passing Resources lets the drawable use the screen's density when scaling.
            drawable = new BitmapDrawable(ctx.getResources(), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get a non-null drawable with no bitmap instead of null.
            drawable = new BitmapDrawable(ctx.getResources());
        }
        return drawable;
    }

    /**
     * 從{@link #decodeBase64Bitmap(String)}取的Bitmap並且轉為Drawable
     * 
     * @param key 圖片名稱
     * @return Drawable Image Object
     */
    public static Drawable base64Drawable(String key) {
        Bitmap bitmap = decodeBase64Bitmap(key);
        return new BitmapDrawable(OfferWallConfig.getContext().getResources(), bitmap);
    }

    /**
     * 產生帶有指定顏色的Drawable
     * 
     * @param color 顏色字串，ex: #ff0000
     * @return Drawable Image Object
     */
    public static Drawable colorDrawable(String color) {
        ShapeDrawable bgDrawable = new ShapeDrawable(new RectShape());
        // parseColor throws IllegalArgumentException for a string it does not recognise; "#ff0000"
        // gives opaque red.
        bgDrawable.getPaint().setColor(Color.parseColor(color));
        // Gives the shape an initial 10x10 size; a View using it as a background resets the bounds
        // to its own size.
        bgDrawable.setBounds(0, 0, 10, 10);
        bgDrawable.getPaint().setStyle(Paint.Style.FILL);
        return bgDrawable;
    }

    /**
     * 根據路徑從資源封包裡面取得 NinePatch 圖片
     * 
     * @param ctx Context
     * @param path 圖片路徑
     * @return NinePatchDrawable NinePatch Object
     */
    public static NinePatchDrawable loadNinePatchFromAssets(Context ctx, String path) {
        AssetManager am = ctx.getAssets();
        NinePatchDrawable drawable = null;
        try {
            InputStream in = am.open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The chunk is null unless the asset is a compiled nine-patch; isNinePatchChunk then
            // returns false and the method returns null.
            byte[] chunk = bitmap.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                NinePatchChunk patchChunk = NinePatchChunk.parse(chunk);
                // The padding parsed from the chunk becomes the drawable's content padding.
                drawable = new NinePatchDrawable(ctx.getResources(), bitmap, chunk, patchChunk.padding, null);
            }
            in.close();
        } catch (IOException e) {
        }
        return drawable;
    }
}
