/*
 * Returns the shared Universal Image Loader instance, configuring it from OfferWallConfig's
 * context on first use.
 */
package tw.drateria.adwall.comm;

import tw.drateria.adwall.OfferWallConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderProxy {
    private ImageLoaderProxy() {
    }

    public static ImageLoader imageLoader() {
        // Initialization happens once; later calls return the already configured loader unchanged.
        if (!ImageLoader.getInstance().isInited()) {
            // 31457280 bytes is a 30 MiB disk cache (30 × 1024 × 1024); LIFO loads the most
            // recently requested images first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(OfferWallConfig.getContext())
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .diskCacheSize(31457280)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();

            ImageLoader.getInstance().init(config);
        }
        return ImageLoader.getInstance();
    }
}
