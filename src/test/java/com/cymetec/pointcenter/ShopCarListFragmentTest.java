/*
 * Drives the shopping cart screens end to end through ShopApp, against a backend whose member and
 * product JSON the tests read and edit. Each test signs in member 1 and fills the local SQLite
 * cart through open. It then taps the cart icon and works the list rows, the dialogs, and the
 * checkout and order pages, checking both what is shown and what the backend kept. The cart list's
 * adapter holds a header row, one row per product and a footer, so product rows start at index 1
 * and the footer follows the last product.
 */
package com.cymetec.pointcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.lib.SQLiteManger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Phone;


/** The cart: quantities, removal, checkout with the address for a physical product, the order page; refused products. */
@RunWith(RobolectricTestRunner.class)
public class ShopCarListFragmentTest {
    /**
     * Created fresh in setUp and stopped in tearDown for each test.
     */
    private ShopApp app;

    @Before
    public void setUp() throws Exception {
        app = new ShopApp();
        // Member 1 starts with 1200 points; the point checks below subtract from that figure.
        app.logIn(1);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void theCartSetsQuantitiesRemovesWithConfirmAndChecksOutWithTheAddressToTheOrderPage() throws Exception {
        ListView rows = open(201, 203, 204);
        Spinner breakfast = (Spinner) app.item(rows, 1).findViewById(R.id.spinner);
        // The quantity spinner offers five choices and index 2 is picked. The row's sum of 120,
        // together with product 201's stock falling from 20 (see the second test) to 17 at the
        // end, shows that this index stands for three.
        assertEquals(5, breakfast.getCount());
        breakfast.setSelection(2);
        app.until(() -> "120".equals(ShopApp.text(((View) breakfast.getParent().getParent()).findViewById(R.id.bonusSum_textView))) ? true : null);
        View footer = app.item(rows, 1 + 3);
        // With three products the footer is row 1 + 3, and 490 is the total after the change.
        app.until(() -> "總計 490 點".equals(ShopApp.text(footer.findViewById(R.id.total_textView))) ? true : null);

        // Row 2 is product 203; delete asks first, and only the confirm dialog's right button
        // removes the product.
        ShopApp.tap(app.item(rows, 2).findViewById(R.id.delete_imageView));
        ShopApp.tap(app.dialog(R.id.main_textView, app.main.getString(R.string.dialog_shopcarlist_delete_text)).findViewById(R.id.dialog_right_button));
        // The header, the two products left and the footer.
        app.until(() -> rows.getAdapter().getCount() == 1 + 2 + 1 ? true : null);
        TextView badge = (TextView) app.main.findViewById(R.id.shopcarsum_textView);
        // The cart badge on the main screen follows the count of products.
        app.until(() -> "2".equals(badge.getText().toString()) ? true : null);

        // Row 1 + 2 is now the footer; its check button opens the address form, which the physical
        // product needs.
        ShopApp.tap(app.item(rows, 1 + 2).findViewById(R.id.check_button));
        Dialog form = app.dialog(R.id.city_spinner, null);
        ((Spinner) form.findViewById(R.id.city_spinner)).setSelection(2);
        Spinner area = (Spinner) form.findViewById(R.id.area_spinner);
        // Choosing the city at index 2 reloads the area spinner, which must hold its two areas
        // before one can be picked.
        app.until(() -> area.getCount() == 2 ? true : null);
        area.setSelection(1);
        ((EditText) form.findViewById(R.id.name_editText)).setText("王小明");
        ((EditText) form.findViewById(R.id.tel_editText)).setText("0912345678");
        ((EditText) form.findViewById(R.id.address_editText)).setText("文心路1號");
        ShopApp.tap(form.findViewById(R.id.dialog_submit_button));
        ListView check = (ListView) app.page(ShopCarCheckFragment.class).getView().findViewById(R.id.listView);
        // 370 is the earlier 490 less the 120 of the deleted row.
        app.until(() -> "總計 370 點".equals(ShopApp.text(check.findViewById(R.id.total_textView))) ? true : null);
        // The page joins city, area and street with spaces, while the stored address checked below
        // has none.
        assertEquals("台中市 北屯區 文心路1號", ShopApp.text(check.findViewById(R.id.address_textView)));
        assertEquals("王小明 先生", ShopApp.text(check.findViewById(R.id.name_textView)));

        // On this check page four rows come before the two products, so the confirm button is on
        // row 4 + 2.
        ShopApp.tap(app.item(check, 4 + 2).findViewById(R.id.check_button));
        ListView order = (ListView) app.page(OrderCompleteFragment.class).getView().findViewById(R.id.listView);
        // The order kept on the backend is read back to learn the coupon codes the page must show.
        JsonObject kept = app.member(1).getAsJsonArray("Orders").get(0).getAsJsonObject();
        assertEquals("台中市北屯區文心路1號", kept.getAsJsonObject("Contact").get("Address").getAsString());
        JsonArray codes = kept.getAsJsonArray("ProductList");
        // Product 201 at quantity three becomes three order rows after the page's three leading
        // rows, each with its own code. Each tap must open a dialog with that row's code, which is
        // then closed.
        for (int i = 0; i < 3; i++) {
            ShopApp.tap(app.item(order, 3 + i).findViewById(R.id.code_textView));
            String code = codes.get(i).getAsJsonObject().get("CouponCode").getAsString();
            ShopApp.tap(app.dialog(R.id.number_textview, code).findViewById(R.id.dialog_submit_button));
        }
        // The physical product follows them and has no code to show.
        assertEquals("保溫杯", ShopApp.text(app.item(order, 3 + 3).findViewById(R.id.name_textView)));
        assertEquals(View.GONE, app.item(order, 3 + 3).findViewById(R.id.code_textView).getVisibility());
        // The order spent exactly the check page's total.
        assertEquals(1200 - 370, app.member(1).get("Point").getAsInt());
        assertEquals(17, app.product(201).get("NowAmount").getAsInt());
        // The badge hides once the order has emptied the cart.
        app.until(() -> badge.getVisibility() == View.GONE ? true : null);
    }

    @Test
    public void productsTheStandInRefusesAtCheckoutAreMarkedUnsellable() throws Exception {
        // Header, 201, 205, footer.
        ListView rows = open(201, 205);
        ShopApp.tap(app.item(rows, 1 + 2).findViewById(R.id.check_button));
        ListView check = (ListView) app.page(ShopCarCheckFragment.class).getView().findViewById(R.id.listView);
        // Stock of 205 drops to zero only after the check page is open, so the refusal comes at
        // confirmation, not at checkout.
        app.product(205).addProperty("NowAmount", 0);
        // Here three rows precede the two products, one fewer than in the first test's check page.
        ShopApp.tap(app.item(check, 3 + 2).findViewById(R.id.check_button));
        String unsellable = app.main.getString(R.string.shopcarcheck_error_dialog_text);
        ShopApp.tap(app.dialog(R.id.main_textView, unsellable).findViewById(R.id.dialog_button));

        // Closing the error dialog returns to the cart list, whose rows now show each product's
        // sell state.
        ListView back = (ListView) app.page(ShopCarListFragment.class).getView().findViewById(R.id.listView);
        assertEquals(View.GONE, app.item(back, 1).findViewById(R.id.cansell_textView).getVisibility());
        View refused = app.item(back, 2);
        assertEquals("自助洗衣券", ShopApp.text(refused.findViewById(R.id.name_textView)));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.cansell_textView).getVisibility());
        // The refused product's quantity can no longer be changed.
        assertFalse(refused.findViewById(R.id.spinner).isEnabled());
        // A second checkout is refused at once from the cart list, with the same message.
        ShopApp.tap(app.item(back, 1 + 2).findViewById(R.id.check_button));
        ShopApp.tap(app.dialog(R.id.main_textView, unsellable).findViewById(R.id.dialog_button));
        // Neither attempt spent points or stock, so no part of the order went through.
        assertEquals(1200, app.member(1).get("Point").getAsInt());
        assertEquals(20, app.product(201).get("NowAmount").getAsInt());
    }

    @Test
    public void aQuantityChangeDoesNotHoldTheScreenWhileAnotherTaskRuns() throws Exception {
        ListView rows = open(201);
        Spinner breakfast = (Spinner) app.item(rows, 1).findViewById(R.id.spinner);
        // another background task still runs (as the time server's request does, up to 30 s), till the screen is free again
        CountDownLatch screenFree = new CountDownLatch(1);
        // Written on the executor's thread and read here after the sum appears; true means the
        // latch was released within the 5 s wait.
        boolean[] freed = {false};
        // The serial executor runs AsyncTask work one task at a time, so this blocker holds it
        // until the latch counts down or 5 s pass.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                freed[0] = screenFree.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        breakfast.setSelection(2);
        // Gives the quantity change time to run while the blocker still holds the executor.
        Phone.until(() -> null, 300);
        // Reached in time only if the quantity change did not hold the main thread; had it done
        // so, the blocker would time out first and freed would stay false.
        screenFree.countDown();
        app.until(() -> "120".equals(ShopApp.text(((View) breakfast.getParent().getParent()).findViewById(R.id.bonusSum_textView))) ? true : null);
        assertTrue(freed[0]);
    }

    /** the cart with the products as listed, one of each, opened from its icon */
    private ListView open(int... ids) throws Exception {
        for (int id : ids) {
            // Each product's backend JSON is converted with Gson into a ProductItem and written to
            // the local cart table before the cart opens.
            SQLiteManger.getInstance().insertShopCar(new Gson().fromJson(app.product(id), ProductItem.class));
        }
        ShopApp.tap(app.main.findViewById(R.id.shopcar_layout));
        ListView rows = (ListView) app.page(ShopCarListFragment.class).getView().findViewById(R.id.listView);
        // Waits for the adapter to exist and to hold the header, one row per product, and the
        // footer.
        app.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 + ids.length + 1 ? true : null);
        return rows;
    }
}
