/*
 * Tests PointHistoryPage's paging and year picker without a network. setUp builds the page with
 * type 1 in a plain activity and pulls its private requestCallback out by reflection, so each test
 * can feed replies straight in. reply builds rows shaped like a MissionListCommand answer and
 * marks the page as loading first, the state a real request leaves. scrollToBottom hands the
 * list's scroll listener a simulated list resting on its last row.
 */
package tw.drateria.adwall.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.widget.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
public class PointHistoryPageTest {
    private Activity activity;
    private PointHistoryPage page;
    private CommandListener callback;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OfferWallConfig.context = activity.getApplicationContext();
        Bundle extras = new Bundle();
        extras.putInt("type", 1);
        page = new PointHistoryPage(activity, extras);
        activity.setContentView(page);
        Field field = PointHistoryPage.class.getDeclaredField("requestCallback");
        field.setAccessible(true);
        // Holding the listener lets the tests answer requests that the page never really sent.
        callback = (CommandListener) field.get(page);
    }

    // the answer of MissionListCommand to a page request
    private void reply(int pageNo, int rows, CommandResult result) {
        LinkedList<HashMap<String, String>> list = new LinkedList<HashMap<String, String>>();
        for (int i = 0; i < rows; i++) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("title", "row " + i);
            row.put("bonus", "10");
            row.put("day", "2025-03-01");
            list.add(row);
        }
        result.setValue(list);
        result.putInt("page", pageNo);
        // Set as a sent request would leave it, so the callback has a loading state to clear.
        page.loading = true;
        callback.onSuccess(result);
    }

    @Test
    public void anEmptyPageEndsThePaging() {
        // A full page of 30 rows comes first, then an empty page 2.
        reply(1, 30, new CommandResult());
        reply(2, 0, new CommandResult());
        scrollToBottom();

        // The scroll after the empty page sends nothing, so loading stays false and page stays at
        // 2.
        assertFalse("no request for a page past the end", page.loading);
        assertEquals(2, page.page);
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        reply(1, 30, new CommandResult());
        scrollToBottom();
        // A scroll after page 1 moves page to 2 and starts a request.
        assertEquals(2, page.page);
        callback.onFailure(new CommandResult()); // a network error
        assertFalse(page.loading);
        // onFailure steps page back to 1, so the failed page is the one asked for next.
        assertEquals("the next scroll asks for page 2 again", 1, page.page);
    }

    @Test
    public void aReplyWithoutAListLetsTheNextRequestThrough() {
        page.loading = true;
        // A result with no value set, as from an answer without a list, must still clear loading.
        callback.onSuccess(new CommandResult());
        assertFalse(page.loading);
    }

    // scrolled to the bottom of 30 rows
    private void scrollToBottom() {
        ListView list = page.refreshList.getListView();
        // 31 rows, 30 data rows plus a footer, with position 30 last visible: the list rests at
        // its very end.
        ListView atBottom = new ListView(activity) {
            @Override
            public int getCount() {
                return 31;
            }

            @Override
            public int getLastVisiblePosition() {
                return 30;
            }
        };
        shadowOf(list).getOnScrollListener().onScrollStateChanged(atBottom, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void theYearWheelSpansUpToTheServersYear() {
        CommandResult result = new CommandResult();
        result.putString("title", "2025-03");
        result.putInt("currYear", 2025);
        result.putInt("currMonth", 3);
        // The server reports its current year and month; the year wheel must not go past that
        // year.
        reply(1, 1, result);

        page.dateText.performClick();
        WheelView yearWheel = findWheel(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Wheel items count from minYearValue. A year before the server's is accepted, while one
        // after it is refused, and pickedYear keeps the earlier pick.
        yearWheel.setCurrentItem(2024 - page.minYearValue);
        assertEquals(2024, page.pickedYear);
        yearWheel.setCurrentItem(2026 - page.minYearValue);
        assertEquals("no year after the server's", 2024, page.pickedYear);
    }

    // the year wheel comes first in the picker
    private WheelView findWheel(View view) {
        if (view instanceof WheelView) {
            return (WheelView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WheelView found = findWheel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
