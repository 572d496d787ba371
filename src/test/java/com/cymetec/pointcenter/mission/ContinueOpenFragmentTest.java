/*
 * Follows the mission to open another app on three days in a row, built on the MissionScreens
 * helpers for the hub, pages, dialogs and backend. The test opens mission 6, starts the download
 * through a store link and delivers the package-added broadcast itself. It then opens the app and
 * checks the day rows after each step; a second open on the same day is refused. Finally it edits
 * member 1's kept record on the backend, so that the next open finishes the mission and pays.
 */
package com.cymetec.pointcenter.mission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cymetec.pointcenter.MissionScreens;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.receiver.InstallReceiver;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContinueOpenFragmentTest extends MissionScreens {

    @Test
    public void theAppIsFetchedThenOpenedOnceADayAndTheLastDayPays() throws Exception {
        loggedIn(1);
        openHub();
        tap(R.id.mission_6);
        Button action = task("連續開啟三國英雄傳");
        // Three day rows: today waiting, and the other two not started.
        assertEquals("今日待開啟/未開始/未開始/", days());
        assertEquals(main.getString(R.string.open_action_download), action.getText().toString());
        tap(action);
        // Before the app is installed, the action opens its store page.
        assertEquals("market://details?id=com.example.heroes", until(() -> shadowOf(app).getNextStartedActivity()).getDataString());

        installApp("com.example.heroes");
        // The receiver is called directly with a package-added intent for that package, and the
        // services started after it are run.
        new InstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.heroes")));
        runStartedServices();
        // Leaving the task and opening it again reloads its state, now with the app installed.
        main.onBackPressed();
        action = task("連續開啟三國英雄傳");
        assertEquals(main.getString(R.string.open_action_open), action.getText().toString());
        tap(action);
        assertEquals("com.example.heroes", until(() -> shadowOf(app).getNextStartedActivity()).getPackage());
        // After the first open, day one is done and day two waits.
        until(() -> days().startsWith("已完成/今日待開啟/") ? true : null);
        tap(action);
        assertEquals("今天已經開啟過了，明天再來", dialogText());

        synchronized (backend) { // two days in a row, the last of them yesterday
            JsonArray kept = new JsonArray();
            kept.add(JsonParser.parseString("{\"TaskID\":401,\"Day\":2,\"Last\":\"" + LocalDate.now().minusDays(1) + "\"}"));
            // The record replaces member 1's Continues list on the backend while the backend's
            // lock is held.
            backend.list("members").get(0).getAsJsonObject().add("Continues", kept);
        }
        main.onBackPressed();
        tap(task("連續開啟三國英雄傳"));
        assertEquals(main.getString(R.string.dialog_mission_over_success_text), dialogText());
        assertEquals("已完成/已完成/已完成/", days());
        assertEquals(1300, points(1));
    }

    private Button task(String name) throws Exception {
        pageOf(ContinueOpenListFragment.class);
        tapRow(listWith(R.id.earnpoint_customListView, name), name);
        pageOf(ContinueOpenFragment.class);
        // Returns the action button once it has a label.
        return until(() -> {
            Button b = (Button) page().getView().findViewById(R.id.action_button);
            return b.getText().length() > 0 ? b : null;
        });
    }

    /** the day rows' states */
    private String days() {
        ViewGroup rows = (ViewGroup) page().getView().findViewById(R.id.complete_linearLayout);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View sign = rows.getChildAt(i).findViewById(R.id.sign_textView);
            // Rows without a sign are skipped.
            if (sign != null) out.append(((TextView) sign).getText()).append('/');
        }
        return out.toString();
    }
}
