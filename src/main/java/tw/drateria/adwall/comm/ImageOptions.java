/*
 * Builds and caches one set of display options shared by every image request: the same asset stub
 * image for loading, empty URI and failure, with memory and disk caching on.
 */
package tw.drateria.adwall.comm;

import tw.drateria.adwall.OfferWallConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import tw.drateria.adwall.res.ImageResources;

public class ImageOptions {

    private static DisplayImageOptions defaultOptions;

    public static DisplayImageOptions build() {
        if (defaultOptions == null) {
            // Built on first call only; the stub asset is decoded three times then, once per
            // placeholder state, and reused afterwards.
            defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(ImageResources.loadDrawableFromAssets(OfferWallConfig.getContext(), "ol_sdk_image_stub.png"))
                    .showImageForEmptyUri(ImageResources.loadDrawableFromAssets(OfferWallConfig.getContext(), "ol_sdk_image_stub.png"))
                    .showImageOnFail(ImageResources.loadDrawableFromAssets(OfferWallConfig.getContext(), "ol_sdk_image_stub.png"))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .build();
        }
        return defaultOptions;
    }

}
