/*
 * Shows one product's details. onCreate reads the product id and source page from intent extras
 * and requests product info through BaseGETAsyncTask. onHttpFinish parses the JSON into
 * ProductInfo and stores it on the result. onSuccessPostFinish casts it back, fills the views and
 * logs an analytics event whose category depends on the source page. Tapping the picture opens
 * ViewPagerActivity with the gallery URLs.
 */
package com.cymetec.pointcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.ProductInfo;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.ImageUrlBigTag;

import java.util.ArrayList;

/**
 * 商品詳細頁 (BUNDLE_PRODUCT_ID)，BUNDLE_PRODUCT_FROM 為來源頁
 */
public class ProductActivity extends BaseFragmentActivity {

    /**
     * Source page; any value other than EXCHANGE, including a missing extra, logs under
     * FLOWERPOINT_PRODUCT.
     */
    public enum ProductFrom {
        EXCHANGE, FLOWERPOINT
    }

    private ImageView pictureImageView;
    private TextView nameTextView;
    private TextView pointTextView;
    private TextView descriptionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        pictureImageView = (ImageView) findViewById(R.id.picture_imageView);
        nameTextView = (TextView) findViewById(R.id.name_textView);
        pointTextView = (TextView) findViewById(R.id.point_textView);
        descriptionTextView = (TextView) findViewById(R.id.description_textView);

        // The launching intent must carry extras; a missing product id reads as 0 from
        // Bundle.getInt.
        Bundle bundle = getIntent().getExtras();
        final ProductFrom from = (ProductFrom) bundle.getSerializable("BUNDLE_PRODUCT_FROM");
        // api_ProductInfo is a format pattern, and the product id is inserted into it with
        // String.format.
        new BaseGETAsyncTask(this, null, String.format(getString(R.string.api_ProductInfo), bundle.getInt("BUNDLE_PRODUCT_ID")),
                new BaseAsyncTaskListener() {
                    @Override
                    public void onHttpFinish(AsyncTaskResult result) {
                        // The parsed ProductInfo is stored on the result so onSuccessPostFinish
                        // can cast it back.
                        result.setObject(new Gson().fromJson(result.getContent(), ProductInfo.class));
                    }

                    @Override
                    public void onSuccessPostFinish(AsyncTaskResult result) {
                        showProduct((ProductInfo) result.getObject());
                        sendGoogleAnalytics(ProductActivity.class.getName(), new GoogleAnalytics(
                                from == ProductFrom.EXCHANGE ? GoogleAnalytics.Category.EXCHANGE_PRODUCT : GoogleAnalytics.Category.FLOWERPOINT_PRODUCT,
                                GoogleAnalytics.Action.ACCESS, GoogleAnalytics.Label.PRODUCT, ((ProductInfo) result.getObject()).getProductName()));
                    }
                }).execute();
    }

    private void showProduct(ProductInfo productInfo) {
        nameTextView.setText(productInfo.getProductName());
        pointTextView.setText(String.valueOf(productInfo.getBonus()));
        descriptionTextView.setText(productInfo.getDescription());
        // The main image loads its big form through ImageUrlBigTag, while the gallery list below
        // passes the PictureList URLs unchanged.
        ImageLoader.getInstance().displayImage(ImageUrlBigTag.addBig(productInfo.getPicture()), pictureImageView);
        // 瀏覽大圖
        final ArrayList<String> images = new ArrayList<String>();
        // The gallery list is built once when the data arrives, and the click listener captures
        // it; getPictureList must not be null.
        for (ProductInfo.PictureList picture : productInfo.getPictureList()) {
            images.add(picture.getPicture());
        }
        pictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPagerActivity reads the list under its own BUNDLE_IMAGE_ARRAYLIST_KEY.
                Intent intent = new Intent(ProductActivity.this, ViewPagerActivity.class);
                intent.putStringArrayListExtra(ViewPagerActivity.BUNDLE_IMAGE_ARRAYLIST_KEY, images);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so this close transition replaces the default animation
        // for the finishing activity.
        overridePendingTransition(R.anim.nothing, R.anim.close_next);
    }
}
