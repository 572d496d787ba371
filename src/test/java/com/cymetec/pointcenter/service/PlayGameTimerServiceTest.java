package com.cymetec.pointcenter.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.cymetec.pointcenter.MissionDetailFragment;
import com.cymetec.pointcenter.MissionScreens;
import com.cymetec.pointcenter.R;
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
        loggedIn(1);
        openHub();
        tap(R.id.mission_3);
        pageOf(DownloadFragment.class);
        tapRow(listWith(R.id.earnpoint_customListView, "快樂農場"), "快樂農場");
        pageOf(MissionDetailFragment.class);
        tap(R.id.download_button);
        until(() -> shadowOf(app).getNextStartedActivity());
        installApp("com.example.farm");
        new InstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.farm")));
        runStartedServices();
        Button play = (Button) dialog().findViewById(R.id.dialog_right_button);
        assertEquals(main.getString(R.string.dialog_mission_game_time), play.getText().toString());
        tap(play);
        assertEquals("com.example.farm", shadowOf(app).getNextStartedActivity().getPackage());
        runStartedServices(); // the timer: 2 minutes of the game in front

        SharedPreferencesManger prefs = new SharedPreferencesManger(app);
        stub.Phone.until(() -> null, 2000);
        assertEquals(120, prefs.getGamePlayTimeSec("1002").getTime()); // the game is not in front: no time counts
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.example.farm", 2, new String[] {"com.example.farm"});
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));
        until(() -> prefs.getGamePlayTimeSec("1002").getTime() < 119 ? true : null);
        assertEquals(1200, points(1));

        prefs.setGamePlayTimeSec("1002", 2, "com.example.farm"); // near the end of the play time
        assertEquals(main.getString(R.string.dialog_mission_over_success_text), dialogText());
        assertEquals(1250, points(1));
        assertEquals(0, prefs.getGamePlayTimeSec("1002").getTime());
    }
}
