/*
 * Checks that a product tapped in either shop tab opens the product page with its texts, and that
 * its picture opens the picture viewer. ShopApp starts the main screen against the test backend. A
 * tab's tap is seen only as a startActivityForResult intent, which open() checks and then builds
 * into a real ProductActivity. texts() gathers the non-empty texts in view order.
 */
package com.cymetec.pointcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The product page, opened from a product of either tab. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    private ShopApp app;

    @Before
    public void setUp() throws Exception {
        app = new ShopApp();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void aProductOfEitherTabOpensItsPageWithItsDetailsAndPictures() throws Exception {
        FlowerPointFragment tab = app.page(FlowerPointFragment.class);
        View breakfast = app.until(() -> {
            // The product list is a child fragment found by its class's simple name as tag; null
            // keeps until() polling.
            FlowerExchangeFragment list = (FlowerExchangeFragment) tab.getChildFragment(FlowerExchangeFragment.class.getSimpleName());
            return list == null ? null : ShopApp.productPage(list, 201);
        });
        ShopApp.tap(breakfast.findViewById(R.id.product_imageView));
        ProductActivity page = open(ProductActivity.ProductFrom.FLOWERPOINT, 201);
        // The texts are checked in the order the layout shows them.
        assertEquals(Arrays.asList("早餐店 50 元折價券", "40", "兌換地點：美而美早餐店"), app.until(() -> texts(page.getWindow().getDecorView(), new ArrayList<>())));
        // The picture is reached by position: the first child of the content frame, then its first
        // child's first child.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ImageView picture = (ImageView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        ShopApp.tap(picture);
        Intent pictures = shadowOf(page).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(Arrays.asList("http://localhost/img/p201.jpg"), pictures.getStringArrayListExtra(ViewPagerActivity.BUNDLE_IMAGE_ARRAYLIST_KEY));

        app.tab(0);
        ExchangeFragment flash = app.page(ExchangeFragment.class);
        ShopApp.tap(app.until(() -> ShopApp.productPage(flash, 102)).findViewById(R.id.product_info_textView));
        ProductActivity power = open(ProductActivity.ProductFrom.EXCHANGE, 102);
        assertEquals(Arrays.asList("行動電源", "300", "實體商品，兌換後寄送到府"), app.until(() -> texts(power.getWindow().getDecorView(), new ArrayList<>())));
    }

    /** the product page as the tab asked for it */
    private ProductActivity open(ProductActivity.ProductFrom from, int productId) throws Exception {
        // Robolectric only records the request, so its intent is read from the main screen's
        // shadow.
        Intent intent = app.until(() -> shadowOf(app.main).getNextStartedActivityForResult()).intent;
        // getIntExtra falls back to 0, which matches neither product id, so a missing extra fails.
        assertEquals(productId, intent.getIntExtra("BUNDLE_PRODUCT_ID", 0));
        assertEquals(from, intent.getSerializableExtra("BUNDLE_PRODUCT_FROM"));
        // The page is built from that intent, as the system would have started it.
        return Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
    }

    /** the texts on screen, once there */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        // An empty list returns null, so until() waits until the page has drawn its texts.
        return out.isEmpty() ? null : out;
    }
}
