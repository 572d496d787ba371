/*
 * Checks the daily sign-in page: the backend's member record sets the run of signed days, the page
 * draws seven day rows, and signing marks the next day and pays points once per day. marked reads
 * each day row's finish icon into a string of + and -, so the whole week is compared in one
 * assertion. A server error with an empty body must end in the error dialog with no day marked.
 */
package com.cymetec.pointcenter.mission;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.cymetec.pointcenter.MissionScreens;
import com.cymetec.pointcenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Backend;

@RunWith(RobolectricTestRunner.class)
public class SignFragmentTest extends MissionScreens {

    @Test
    public void aSignInMarksTodayAndPaysAndASecondOneTheSameDayIsRefused() throws Exception {
        // A run of two days with the last sign-in yesterday, so today is the third day of the run.
        synchronized (backend) { // signed in on the two days before
            backend.list("members").get(0).getAsJsonObject().addProperty("SignDay", 2);
            backend.list("members").get(0).getAsJsonObject().addProperty("SignLast", java.time.LocalDate.now().minusDays(1).toString());
        }
        loggedIn(1);
        openHub();
        tap(R.id.mission_2);
        pageOf(SignFragment.class);
        ViewGroup days = (ViewGroup) page().getView().findViewById(R.id.action_relativeLayout);
        // Waits until all seven day rows exist and are laid out before reading them.
        until(() -> days.getChildCount() == 7 && days.findViewById(443).isShown() ? true : null);
        assertEquals("++-----", marked(days));

        // The sign-in marks the third row and pays 5 points, taking member 1 from 1200 to 1205.
        tap(R.id.sign_button);
        assertEquals(main.getString(R.string.sign_ok), dialogText());
        assertEquals("+++----", marked(days));
        assertEquals(1205, points(1));
        tap(dialog().findViewById(R.id.dialog_button));

        // A second sign-in the same day is refused and changes neither the rows nor the points.
        tap(R.id.sign_button);
        assertEquals("今天已經簽到過了，明天再來", dialogText());
        assertEquals("+++----", marked(days));
        assertEquals(1205, points(1));
    }

    @Test
    public void aServerFailureWithAnEmptyBodyShowsTheErrorDialog() throws Exception {
        // The backend answers the sign-in call with status 500 and an empty body, so the page has
        // no body to parse.
        backend.api.put("TaskSigninJoin", r -> new Backend.Answer(500, ""));
        loggedIn(1);
        openHub();
        tap(R.id.mission_2);
        pageOf(SignFragment.class);
        ViewGroup days = (ViewGroup) page().getView().findViewById(R.id.action_relativeLayout);
        until(() -> days.getChildCount() == 7 && days.findViewById(442).isShown() ? true : null);

        tap(R.id.sign_button);
        assertEquals(main.getString(R.string.http_error), dialogText());
        // With no SignDay set no day was marked, and the failed sign-in marks none.
        assertEquals("-------", marked(days));
    }

    /** the day rows, in order: + signed, - not */
    private static String marked(ViewGroup days) {
        // Day rows are found by the ids 442 to 448, one per day in order; a day counts as signed
        // when its finish image is visible.
        StringBuilder out = new StringBuilder();
        for (int id = 442; id < 449; id++) {
            out.append(days.findViewById(id).findViewById(R.id.finish_imageView).getVisibility() == View.VISIBLE ? '+' : '-');
        }
        return out.toString();
    }
}
