/*
 * Tests the spend-points tab, FlowerPointFragment, through the ShopApp harness. setUp resolves the
 * tab once; tests then select categories by ViewPager tag and wait, through category(id), for the
 * child FlowerExchangeFragment holding that category's product list. Cart results are read from
 * the main activity's badge and from SQLiteManger's shop car rows. Exchange results are read from
 * the backend's member and product records. The failure tests change or stop the backend before
 * acting and wait for the tab's error output.
 */
package com.cymetec.pointcenter;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.lib.SQLiteManger;
import com.cymetec.pointcenter.lib.ServerTimeLibary;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.Phone;


/** The spend-points tab: categories, their products with a quantity, the cart and exchanges of several units. */
@RunWith(RobolectricTestRunner.class)
public class FlowerPointFragmentTest {
    private ShopApp app;
    private FlowerPointFragment tab;

    @Before
    public void setUp() throws Exception {
        app = new ShopApp();
        // The tab captured here lets the 404 test tell a re-created FlowerPointFragment from this
        // first one.
        tab = app.page(FlowerPointFragment.class);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void aCategoryListsItsProductsSoldOutLastWithQuantitiesUpToTheMostAndAddsThemToTheCart() throws Exception {
        FlowerExchangeFragment list = category(1);
        // The count line is expected to reflect the three products of category 1.
        assertEquals("共 3 項商品", ShopApp.text(list.getView().findViewById(R.id.product_count)));
        // Product 202, the sold-out one checked below, is listed after 203 even though its id is
        // lower.
        assertEquals(Arrays.asList(201, 203, 202), ids(list));
        TextView badge = (TextView) app.main.findViewById(R.id.shopcarsum_textView);
        // The badge is hidden while the cart is empty and appears after the first addition.
        assertEquals(View.GONE, badge.getVisibility());

        View breakfast = app.productButton(list, 201, R.string.flowerpoint_exchange_button_text);
        // The quantity spinner for 201 offers five entries; for 203 it offers two.
        assertEquals(5, ((Spinner) breakfast.findViewById(R.id.product_count_spinner)).getCount());
        ShopApp.tap(breakfast.findViewById(R.id.addshopcar_button));
        app.until(() -> "1".equals(badge.getText().toString()) ? true : null);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(app.main.getString(R.string.dialog_shop_car_success_text), ShadowToast.getTextOfLatestToast());

        View pizza = app.productButton(list, 203, R.string.flowerpoint_exchange_button_text);
        Spinner count = (Spinner) pizza.findViewById(R.id.product_count_spinner);
        assertEquals(2, count.getCount());
        // Index 1 is the second spinner entry, which the cart row check below reads as a sell
        // amount of 2.
        count.setSelection(1);
        ShopApp.tap(pizza.findViewById(R.id.addshopcar_button));
        app.until(() -> "2".equals(badge.getText().toString()) ? true : null);
        // Adding 201 a second time shows the already-in-cart dialog instead of a new row, and the
        // count stays at 2.
        ShopApp.tap(breakfast.findViewById(R.id.addshopcar_button));
        app.dialog(R.id.main_textView, app.main.getString(R.string.dialog_shop_car_exists_text));
        assertEquals("2", badge.getText().toString());
        // Row 1 is the second cart row, the pizza added second with quantity 2.
        assertEquals(2, SQLiteManger.getInstance().selectShopCar().get(1).getSellAmount());

        // The arrow moves the list's pager to product 202.
        ShopApp.tap(list.getView().findViewById(R.id.right_imageView));
        View soldOut = app.productButton(list, 202, R.string.flowerpoint_exchange_sold_out_text);
        assertEquals(View.GONE, soldOut.findViewById(R.id.addshopcar_button).getVisibility());

        // Category tabs are tagged with their category id, so tag 2 is the second category.
        ShopApp.tap(((ViewPager) tab.getView().findViewById(R.id.viewpager)).findViewWithTag(2));
        FlowerExchangeFragment life = category(2);
        assertEquals(Arrays.asList(204, 205), ids(life));
    }

    @Test
    public void exchangingSeveralUnitsShowsEachCodeOnTheOrderPage() throws Exception {
        // The exchange is charged to member 1, whose points and orders are read back from the
        // backend.
        app.logIn(1);
        // Selecting index 1 exchanges two units, so two coupon rows follow.
        View pizza = app.productButton(category(1), 203, R.string.flowerpoint_exchange_button_text);
        ((Spinner) pizza.findViewById(R.id.product_count_spinner)).setSelection(1);
        ShopApp.tap(pizza.findViewById(R.id.exchange_button));
        // The exchange goes through only after the confirmation dialog's right button is tapped.
        ShopApp.tap(app.dialog(R.id.main_textView, app.main.getString(R.string.dialog_flower_point_product_sure)).findViewById(R.id.dialog_right_button));
        OrderCompleteFragment done = app.page(OrderCompleteFragment.class);
        ListView rows = (ListView) done.getView().findViewById(R.id.listView);
        // The coupon codes come from the backend's first order of member 1, in ProductList order.
        JsonArray codes = app.member(1).getAsJsonArray("Orders").get(0).getAsJsonObject().getAsJsonArray("ProductList");
        assertEquals(String.format(app.main.getString(R.string.ordercomplete_order), app.member(1).getAsJsonArray("Orders").get(0).getAsJsonObject().get("OrderId").getAsString()),
                ShopApp.text(done.getView().findViewById(R.id.orderCode_textView)));
        for (int i = 0; i < 2; i++) {
            // The loop expects the per-unit rows at list positions 3 and 4, one for each unit.
            View row = app.item(rows, 3 + i);
            assertEquals("披薩買一送一", ShopApp.text(row.findViewById(R.id.name_textView)));
            ShopApp.tap(row.findViewById(R.id.code_textView));
            // Tapping row i's code must open a dialog showing unit i's coupon code; the dialog is
            // then dismissed with its submit button.
            Dialog coupon = app.dialog(R.id.number_textview, codes.get(i).getAsJsonObject().get("CouponCode").getAsString());
            ShopApp.tap(coupon.findViewById(R.id.dialog_submit_button));
        }
        // Two units at 120 points each take 1200 down to 960.
        assertEquals(1200 - 2 * 120, app.member(1).get("Point").getAsInt());
        assertEquals(4, app.product(203).get("NowAmount").getAsInt());
    }

    @Test
    public void aProductWithoutASaleTimeIsOnSale() throws Exception {
        app.product(204).remove("StartDate");
        ShopApp.tap(((ViewPager) tab.getView().findViewById(R.id.viewpager)).findViewWithTag(2));
        app.productButton(category(2), 204, R.string.flowerpoint_exchange_button_text);
    }

    @Test
    public void whenTheCategoriesAreNotFoundTheTabSaysSoInsteadOfLoadingOn() throws Exception {
        synchronized (app.backend) {
            // The Category handler is replaced under the backend's lock so it answers 404 with
            // that message.
            app.backend.api.put("Category", r -> Backend.Answer.error(404, "查無商品類別"));
        }
        app.tab(1);
        // The wait ends only on a FlowerPointFragment different from the setUp one, meaning the
        // tab was opened again.
        View again = app.until(() -> {
            Fragment f = app.main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
            return f instanceof FlowerPointFragment && f != tab ? f.getView() : null;
        });
        // The dialog shows the backend's error message as sent.
        app.dialog(R.id.main_textView, "查無商品類別");
        assertEquals(View.GONE, again.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void withoutTheTimeServerACategorySaysTheConnectionFailedInsteadOfAskingOn() throws Exception {
        // Category 1 is loaded first, so the clock has already been set once before it is
        // cancelled.
        category(1);
        Phone.settle(); // the main screen's requests answered, the clock set
        ServerTimeLibary.cancelTaskTimer(); // the clock (set for the first category) is asked for again
        app.backend.stop(); // nothing answers (SNTP times out after 30 s)
        // Selecting category 2 makes the new child fragment ask for the time while nothing
        // answers.
        ShopApp.tap(((ViewPager) tab.getView().findViewById(R.id.viewpager)).findViewWithTag(2));
        TextView error = Phone.until(() -> {
            Fragment f = tab.getChildFragment(FlowerExchangeFragment.class.getSimpleName());
            // The id check ties the error to category 2's fragment; 45000 ms allows for the 30 s
            // SNTP timeout.
            TextView t = f != null && f.getArguments().getInt("id") == 2 && f.getView() != null ? (TextView) f.getView().findViewById(R.id.error_textView) : null;
            return t != null && t.isShown() ? t : null;
        }, 45000);
        assertEquals(app.main.getString(R.string.http_error), ShopApp.text(error));
    }

    /** the products of the category, once listed */
    private FlowerExchangeFragment category(int id) throws Exception {
        // The child fragment is looked up by its simple class name and accepted only when it
        // belongs to this id, has its product list and has its view.
        return app.until(() -> {
            FlowerExchangeFragment f = (FlowerExchangeFragment) tab.getChildFragment(FlowerExchangeFragment.class.getSimpleName());
            return f != null && f.getArguments().getInt("id") == id && f.mProductList != null && f.getView() != null ? f : null;
        });
    }

    /**
     * The result lists product ids in display order, so the tests can compare both membership and
     * ordering.
     */
    private static List<Integer> ids(FlowerExchangeFragment list) {
        List<Integer> ids = new ArrayList<>();
        for (ProductItem p : list.mProductList) {
            ids.add(p.getProductId());
        }
        return ids;
    }
}
