package tw.drateria.adwall.comm;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.imageloader.core.DisplayImageOptions;
import tw.drateria.adwall.res.ImageResources;

public class ImageOptions {

    private static DisplayImageOptions defaultOptions;

    public static DisplayImageOptions build() {
        if (defaultOptions == null) {
            defaultOptions = new DisplayImageOptions.Builder()
                    .a(ImageResources.loadDrawableFromAssets(OfferWallConfig.getContext(), "ol_sdk_image_stub.png"))
                    .b(ImageResources.loadDrawableFromAssets(OfferWallConfig.getContext(), "ol_sdk_image_stub.png"))
                    .c(ImageResources.loadDrawableFromAssets(OfferWallConfig.getContext(), "ol_sdk_image_stub.png"))
                    .b(true)
                    .c(true)
                    .d(true)
                    .a(true)
                    .a();
        }
        return defaultOptions;
    }

}
