/*
 * Exchanges single products from the flash exchange tab through ShopApp, checking both the dialogs
 * shown and the member, product and order JSON the backend kept. Each test opens tab 0 and takes
 * its ExchangeFragment, taps a product's exchange button and answers the confirm dialogs. It then
 * reads the coupon dialog, the address form or an error message. order waits for member 1's newest
 * order, and names flattens a city or area spinner into one line for comparison.
 */
package com.cymetec.pointcenter.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.cymetec.pointcenter.ExchangeFragment;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.ShopApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Exchanging one product of the flash exchange tab: log-in, confirm, the code of a virtual one, the address of a physical one. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    private ShopApp app;
    /**
     * Taken after tab 0 opens; after the phone is turned it must be fetched again from the new
     * screen.
     */
    private ExchangeFragment flash;

    @Before
    public void setUp() throws Exception {
        app = new ShopApp();
        app.tab(0);
        flash = app.page(ExchangeFragment.class);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void aVirtualProductAsksToLogInThenToConfirmAndShowsItsCode() throws Exception {
        // No one is logged in yet, so the first dialog asks to log in, and its right button leads
        // on to the confirm dialog.
        ShopApp.tap(app.productButton(flash, 101, R.string.exchange_button_text).findViewById(R.id.exchange_button));
        ShopApp.tap(app.dialog(R.id.main_textView, app.main.getString(R.string.login_reward)).findViewById(R.id.dialog_right_button));
        ShopApp.tap(app.dialog(R.id.main_textView, app.main.getString(R.string.exchange_product_dialog_text)).findViewById(R.id.dialog_right_button));
        Dialog coupon = app.dialog(R.id.number_textview, null);
        // The dialog must show the code and password of the newly kept order's first product.
        JsonObject code = order().getAsJsonArray("ProductList").get(0).getAsJsonObject();
        assertEquals(code.get("CouponCode").getAsString(), ShopApp.text(coupon.findViewById(R.id.number_textview)));
        assertEquals(code.get("Password").getAsString(), ShopApp.text(coupon.findViewById(R.id.pass_textview)));
        assertEquals("全台 7-11 門市", ShopApp.text(coupon.findViewById(R.id.location_textview)));
        assertEquals(1200 + 100 - 50, app.member(1).get("Point").getAsInt()); // the first log-in's 100 points, less the product's
        assertEquals(4, app.product(101).get("NowAmount").getAsInt());
    }

    @Test
    public void aPhysicalProductGoesToTheAddressOfTheFormWithTheCityAndAreaChosen() throws Exception {
        app.logIn(1);
        ShopApp.tap(app.productButton(flash, 102, R.string.exchange_button_text).findViewById(R.id.exchange_button));
        ShopApp.tap(app.dialog(R.id.main_textView, app.main.getString(R.string.exchange_product_dialog_text)).findViewById(R.id.dialog_right_button));
        Dialog form = app.dialog(R.id.city_spinner, null);
        Spinner city = (Spinner) form.findViewById(R.id.city_spinner), area = (Spinner) form.findViewById(R.id.area_spinner);
        // The city spinner lists five cities in this order.
        assertEquals("台北市 新北市 台中市 台南市 高雄市", names(city));
        // Index 1 is the second city, whose two areas load after the choice; area index 1 is the
        // one named in the success message.
        city.setSelection(1);
        app.until(() -> names(area).equals("板橋區 三重區") ? true : null);
        area.setSelection(1);
        ((EditText) form.findViewById(R.id.name_editText)).setText("王小明");
        ((EditText) form.findViewById(R.id.tel_editText)).setText("0912345678");
        ((EditText) form.findViewById(R.id.address_editText)).setText("重新路5號");
        ShopApp.tap(form.findViewById(R.id.dialog_submit_button));
        app.dialog(R.id.main_textView, "兌換成功，商品將寄送至 新北市三重區重新路5號");
        JsonObject contact = order().getAsJsonObject("Contact");
        assertEquals("王小明", contact.get("MemberName").getAsString());
        assertEquals("0912345678", contact.get("Tel").getAsString());
        // Member 1 starts at 1200, so this exchange cost 300.
        assertEquals(900, app.member(1).get("Point").getAsInt());
        assertEquals(2, app.product(102).get("NowAmount").getAsInt());
    }

    @Test
    public void tooFewPointsOrTooLittleStockGetTheStandInsMessage() throws Exception {
        app.logIn(2);
        // With 10 points the message says 40 are missing, which matches product 101's cost of 50
        // from the first test.
        app.member(2).addProperty("Point", 10);
        View page = app.productButton(flash, 101, R.string.exchange_button_text);
        ShopApp.tap(page.findViewById(R.id.exchange_button));
        ShopApp.tap(app.dialog(R.id.main_textView, app.main.getString(R.string.exchange_product_dialog_text)).findViewById(R.id.dialog_right_button));
        ShopApp.tap(app.dialog(R.id.main_textView, "點數不足，還差 40 點").findViewById(R.id.dialog_button));

        // Now the stock runs out while the points suffice, so the sold-out message comes and no
        // points are taken.
        app.product(101).addProperty("NowAmount", 0);
        app.member(2).addProperty("Point", 1000);
        ShopApp.tap(page.findViewById(R.id.exchange_button));
        ShopApp.tap(app.dialog(R.id.main_textView, app.main.getString(R.string.exchange_product_dialog_text)).findViewById(R.id.dialog_right_button));
        app.dialog(R.id.main_textView, "商品已兌換完畢");
        assertEquals(1000, app.member(2).get("Point").getAsInt());
    }

    @Test
    public void afterThePhoneIsTurnedTheCodeAndTheFormShowOnTheNewScreen() throws Exception {
        app.logIn(1);
        // The turn replaces the screen, so the tab is opened and the fragment fetched again.
        app.turn();
        app.tab(0);
        flash = app.page(ExchangeFragment.class);
        for (int[] product : new int[][] {{101, R.id.number_textview}, {102, R.id.city_spinner}}) {
            ShopApp.tap(app.productButton(flash, product[0], R.string.exchange_button_text).findViewById(R.id.exchange_button));
            ShopApp.tap(app.dialog(R.id.main_textView, app.main.getString(R.string.exchange_product_dialog_text)).findViewById(R.id.dialog_right_button));
            Dialog shown = app.dialog(product[1], null);
            // Each dialog must be built on the screen now shown, app.main, not on the one the turn
            // replaced.
            assertSame(app.main, ((ContextWrapper) shown.getContext()).getBaseContext());
            // Closing each dialog leaves the page ready for the next product.
            ShopApp.tap(shown.findViewById(R.id.close_imageView));
        }
    }

    private JsonObject order() throws Exception {
        // Waits until member 1 has an Orders array and returns its last entry, reading the JSON
        // under the backend's lock because the backend changes it from its own threads.
        return app.until(() -> {
            synchronized (app.backend) {
                JsonArray orders = app.member(1).getAsJsonArray("Orders");
                return orders == null ? null : orders.get(orders.size() - 1).getAsJsonObject();
            }
        });
    }

    private static String names(Spinner spinner) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            AssetsDatabaseManager.AreaData a = (AssetsDatabaseManager.AreaData) spinner.getItemAtPosition(i);
            // Entries with no area name fall back to the city name, so one helper serves both
            // spinners.
            s.append(i == 0 ? "" : " ").append(a.getAreaName() != null ? a.getAreaName() : a.getCityName());
        }
        return s.toString();
    }
}
