/*
 * Claims serial codes from the mission behind the hub's fourth button, using the MissionScreens
 * helpers. A claim must show its code, password, location and an expiry 30 days ahead. It must
 * also relabel the button, add points and grey the mission in the list. A code that has run out
 * must be refused, with no points added.
 */
package com.cymetec.pointcenter.mission;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetec.pointcenter.MissionDetailFragment;
import com.cymetec.pointcenter.MissionScreens;
import com.cymetec.pointcenter.R;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemandFragmentTest extends MissionScreens {

    @Test
    public void aClaimShowsTheCodeInItsDialogAndGreysTheMissionAndARunOutOneIsRefused() throws Exception {
        loggedIn(1);
        openHub();
        tap(R.id.mission_4);
        Button claim = claim("免費咖啡序號");
        assertEquals(main.getString(R.string.mission_detail_getget), claim.getText().toString());
        tap(claim);
        // Waits for a dialog that has a code field, not just any dialog.
        Dialog code = until(() -> shownDialog() != null && shownDialog().findViewById(R.id.number_textview) != null ? shownDialog() : null);
        assertEquals("2001000001", text(code, R.id.number_textview));
        assertEquals("7919", text(code, R.id.pass_textview));
        assertEquals("全台 7-11 門市", text(code, R.id.location_textview));
        // The expiry date is 30 days from today.
        assertEquals(LocalDate.now().plusDays(30).toString(), text(code, R.id.date_textview));
        assertEquals(main.getString(R.string.mission_detail_claimed), claim.getText().toString());
        // Points stand at 1210 after the claim and stay there after the refused one.
        assertEquals(1210, points(1));
        tap(code.findViewById(R.id.dialog_button));

        main.onBackPressed();
        ListView list = listWith(R.id.earnpoint_customListView, "免費咖啡序號");
        int grey = main.getResources().getColor(R.color.finish_gray);
        // The row is built straight from the adapter to read the colour of its finish marker.
        assertEquals(grey, ((ColorDrawable) list.getAdapter().getView(row(list, "免費咖啡序號"), null, list).findViewById(R.id.finish_view).getBackground()).getColor());
        tap(claim("電影優惠序號"));
        assertEquals("序號已領取完畢", dialogText());
        assertEquals(1210, points(1));
    }

    private Button claim(String title) throws Exception {
        pageOf(DemandFragment.class);
        tapRow(listWith(R.id.earnpoint_customListView, title), title);
        pageOf(MissionDetailFragment.class);
        // Returns the detail page's button once it has a label.
        return until(() -> {
            Button b = (Button) page().getView().findViewById(R.id.download_button);
            return b.getText().length() > 0 ? b : null;
        });
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
