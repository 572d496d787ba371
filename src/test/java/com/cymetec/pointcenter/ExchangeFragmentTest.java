/*
 * Tests the flash exchange tab (tab 0) against the ShopApp harness and its backend. Each test
 * first edits product records with app.product, then opens the tab and polls with app.until until
 * the views reflect those records. The main test waits for the ViewPager's adapter and steps
 * through product pages with the right arrow. On each page it checks the button text, the
 * countdown and the header, and it checks for analytics hits in the backend's "hits" list. The
 * last test stops the backend to reach the connection-failure text.
 */
package com.cymetec.pointcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cymetec.pointcenter.lib.ServerTimeLibary;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Phone;

/** The flash exchange tab: timed products on the stand-in's clock, each counting down to its sale. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeFragmentTest {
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
    public void eachProductCountsDownToItsSaleThenCanBeExchangedOrSaysItIsSoldOut() throws Exception {
        // With 102's ArriveDate moved back, the pager is expected to hold three pages, and the
        // pages visited are 101, 103 and 104.
        app.product(102).addProperty("ArriveDate", ShopApp.time(-60));
        // The countdown regex below allows 0 to 3 seconds left, which matches this offset of 3
        // read as seconds, so 103 is still before its sale when first shown.
        app.product(103).addProperty("StartDate", ShopApp.time(3));
        app.tab(0);
        ExchangeFragment flash = app.page(ExchangeFragment.class);
        ViewPager pager = (ViewPager) flash.getView().findViewById(R.id.viewpager);
        // The lambdas give null, not false, while the condition fails, because the polling helpers
        // wait for a non-null value.
        app.until(() -> pager.getAdapter() != null ? true : null);
        assertEquals(3, pager.getAdapter().getCount());
        // The first page is product 101, already on sale, so its button shows the exchange text.
        app.productButton(flash, 101, R.string.exchange_button_text);
        // tracked needs only these fields to be present, so the hit may carry any other fields as
        // well.
        tracked("{t: 'screenview', cd: '" + ExchangeFragment.class.getName() + "'}");
        tracked("{t: 'event', ec: '閃兌', ea: '瀏覽', el: '閃兌_商品_超商咖啡兌換券'}");

        // One step right lands on 103, since 102 is not among the pages.
        ShopApp.tap(flash.getView().findViewById(R.id.right_imageView));
        View soon = app.until(() -> ShopApp.productPage(flash, 103));
        // The text is read twice: once to test for emptiness and once to return it, so the wait
        // ends on the first non-empty countdown.
        String countdown = app.until(() -> ShopApp.text(soon.findViewById(R.id.time_textView)).isEmpty() ? null : ShopApp.text(soon.findViewById(R.id.time_textView)));
        // The countdown text is passed as the failure message, so a mismatch shows what was
        // actually displayed.
        assertTrue(countdown, countdown.matches("距離開賣 0 時 0 分 [0-3] 秒"));
        assertEquals(View.VISIBLE, soon.findViewById(R.id.header).getVisibility());
        // This waits for 103's sale time to pass, after which its button switches to the exchange
        // text and its header is expected to be hidden.
        app.productButton(flash, 103, R.string.exchange_button_text);
        assertEquals(View.INVISIBLE, soon.findViewById(R.id.header).getVisibility());

        ShopApp.tap(flash.getView().findViewById(R.id.right_imageView));
        // Product 104 is reached after 103 and is expected to show the sold-out text.
        app.productButton(flash, 104, R.string.exchange_sold_out_text);
    }

    @Test
    public void aProductWithoutASaleTimeIsOnSale() throws Exception {
        // With no StartDate key at all, 101 must still show the exchange button.
        app.product(101).remove("StartDate");
        app.tab(0);
        app.productButton(app.page(ExchangeFragment.class), 101, R.string.exchange_button_text);
    }

    @Test
    public void withoutTheTimeServerTheTabSaysTheConnectionFailedInsteadOfAskingOn() throws Exception {
        Phone.settle(); // the start tab's requests answered, its clock set
        ServerTimeLibary.cancelTaskTimer(); // the clock (set for the start tab) is asked for again
        app.backend.stop(); // nothing answers (SNTP times out after 30 s)
        app.tab(0);
        ExchangeFragment flash = app.page(ExchangeFragment.class);
        TextView error = (TextView) flash.getView().findViewById(R.id.textView);
        // The 45000 ms limit is longer than the 30 s SNTP timeout, so the error text has time to
        // appear.
        assertEquals(app.main.getString(R.string.http_error), Phone.until(() -> error.isShown() ? error.getText().toString() : null, 45000));
        // The spinner must be hidden once the error shows, not left running.
        assertEquals(View.GONE, flash.getView().findViewById(R.id.progressBar).getVisibility());
    }

    /** once Google Analytics' stand-in keeps a hit with these fields (the tab's screen view, its products' views) */
    private void tracked(String fields) throws Exception {
        // Gson's parser is lenient, so the single-quoted, unquoted-key strings passed by callers
        // parse as JSON objects.
        JsonObject want = JsonParser.parseString(fields).getAsJsonObject();
        app.until(() -> {
            // The backend's lists are read under its monitor, the same lock the other tests take
            // before touching its state.
            synchronized (app.backend) {
                for (JsonElement hit : app.backend.list("hits")) {
                    // This is a subset match: each wanted key must be present with an equal value.
                    // For example, a hit of {t:'screenview', cd:X, cid:Y} satisfies the want
                    // {t:'screenview', cd:X}.
                    if (hit.getAsJsonObject().entrySet().containsAll(want.entrySet())) {
                        return true;
                    }
                }
                // Returning null keeps app.until polling until a matching hit arrives.
                return null;
            }
        });
    }
}
