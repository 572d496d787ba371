package tw.drateria.adwall.comm;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.imageloader.core.ImageLoader;
import tw.drateria.adwall.imageloader.core.ImageLoaderConfiguration;
import tw.drateria.adwall.imageloader.core.assist.QueueProcessingType;

public class ImageLoaderProxy {
    private ImageLoaderProxy() {
    }

    public static ImageLoader imageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(OfferWallConfig.getContext())
                    .a(3)
                    .a()
                    .a(new tw.drateria.adwall.imageloader.cache.disc.naming.c())
                    .b(31457280)
                    .a(QueueProcessingType.LIFO)
                    .b();

            ImageLoader.getInstance().init(config);
        }
        return ImageLoader.getInstance();
    }
}
