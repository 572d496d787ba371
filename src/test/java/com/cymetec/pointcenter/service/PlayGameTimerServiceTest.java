/*
 * Tests the play timer of a download mission whose game must be played for a set time. playButton
 * walks to the install dialog, whose button launches the game and asks for the timer service;
 * runStartedServices runs it. The timer counts down the play time stored in preferences for
 * mission 1002 only while gameInFront makes the activity manager report the game as the foreground
 * process, and reaching zero pays the mission. Clearing the local mission table, as a new log-in
 * does, keeps the timer from starting or from paying.
 */
package com.cymetec.pointcenter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.cymetec.pointcenter.MissionDetailFragment;
import com.cymetec.pointcenter.MissionScreens;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.lib.SQLiteManger;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;
import com.cymetec.pointcenter.mission.DownloadFragment;
import com.cymetec.pointcenter.receiver.InstallReceiver;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGameTimerServiceTest extends MissionScreens {

    @Test
    public void aGameMissionPaysOnlyAfterItsPlayTimeInTheGame() throws Exception {
        // Tapping play launches the game's package and asks for the timer service, which is run
        // next.
        tap(playButton());
        assertEquals("com.example.farm", shadowOf(app).getNextStartedActivity().getPackage());
        runStartedServices(); // the timer: 2 minutes of the game in front

        SharedPreferencesManger prefs = new SharedPreferencesManger(app);
        // Two seconds pass without the game in front, and the 120 seconds stored for the mission
        // stay unchanged.
        stub.Phone.until(() -> null, 2000);
        assertEquals(120, prefs.getGamePlayTimeSec("1002").getTime()); // the game is not in front: no time counts
        gameInFront();
        // Once the game is in front the count drops below 119, yet nothing is paid until the time
        // runs out.
        until(() -> prefs.getGamePlayTimeSec("1002").getTime() < 119 ? true : null);
        assertEquals(1200, points(1));

        // Setting 2 seconds left ends the countdown within a few ticks; the end pays 50, from 1200
        // to 1250, and leaves 0.
        prefs.setGamePlayTimeSec("1002", 2, "com.example.farm"); // near the end of the play time
        assertEquals(main.getString(R.string.dialog_mission_over_success_text), dialogText());
        assertEquals(1250, points(1));
        assertEquals(0, prefs.getGamePlayTimeSec("1002").getTime());
    }

    @Test
    public void aGameWhoseMissionTheAppClearedStartsNoTimer() throws Exception {
        // The button is taken from the dialog before the table is cleared, so the tap is for a
        // mission the app no longer holds.
        Button play = playButton();
        SQLiteManger.getInstance().clearTable("mission_list"); // meanwhile a new log-in was asked for: the missions cleared
        tap(play);
        runStartedServices();
        // No timer entry was added because the mission is missing from the local table.
        assertTrue(new SharedPreferencesManger(app).getGamePlayTimeList().isEmpty());
    }

    @Test
    public void aTimerWhoseMissionTheAppClearedEndsAndPaysNothing() throws Exception {
        tap(playButton());
        runStartedServices();
        SharedPreferencesManger prefs = new SharedPreferencesManger(app);
        gameInFront();
        until(() -> prefs.getGamePlayTimeSec("1002").getTime() < 120 ? true : null);
        SQLiteManger.getInstance().clearTable("mission_list"); // a new log-in was asked for while the game is played
        // One second left with the mission gone: the timer ends and removes its entry, but pays
        // nothing.
        prefs.setGamePlayTimeSec("1002", 1, "com.example.farm");
        until(() -> prefs.getGamePlayTimeList().isEmpty() ? true : null);
        // An extra second lets any late payment arrive before the points are read.
        stub.Phone.until(() -> null, 1000);
        assertEquals(1200, points(1));
    }

    /** the install dialog's button that plays the game of the download mission joined */
    private Button playButton() throws Exception {
        loggedIn(1);
        openHub();
        tap(R.id.mission_3);
        pageOf(DownloadFragment.class);
        // listWith waits for the list that holds this title, and then its row is tapped.
        tapRow(listWith(R.id.earnpoint_customListView, "快樂農場"), "快樂農場");
        pageOf(MissionDetailFragment.class);
        tap(R.id.download_button);
        // The download opens the store; taking that started activity leaves only the game's launch
        // for later getNextStartedActivity calls.
        until(() -> shadowOf(app).getNextStartedActivity());
        // The game is installed and its install broadcast delivered by hand; the receiver's
        // started services bring up the dialog that offers play.
        installApp("com.example.farm");
        new InstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.farm")));
        runStartedServices();
        Button play = (Button) dialog().findViewById(R.id.dialog_right_button);
        assertEquals(main.getString(R.string.dialog_mission_game_time), play.getText().toString());
        return play;
    }

    private void gameInFront() {
        // Process name, pid 2 and the game's package; IMPORTANCE_FOREGROUND is what lets the timer
        // count.
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.example.farm", 2, new String[] {"com.example.farm"});
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));
    }
}
