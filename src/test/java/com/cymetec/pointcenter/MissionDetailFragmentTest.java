/*
 * Walks member 1 through the download missions of the earn-points hub and checks what each
 * detail's button does and what the test backend pays. Every test reaches a detail through
 * detail(), then simulates installs with installed(), which adds the package to Robolectric's
 * package manager, hands ACTION_PACKAGE_ADDED straight to InstallReceiver and runs the services it
 * started. Points are read back from the backend's member list, and backend state is changed only
 * under its lock.
 */
package com.cymetec.pointcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.cymetec.pointcenter.mission.DownloadFragment;
import com.cymetec.pointcenter.receiver.InstallReceiver;

import java.util.stream.LongStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Backend;

@RunWith(RobolectricTestRunner.class)
public class MissionDetailFragmentTest extends MissionScreens {

    @Test
    public void aDownloadMissionJoinedInstalledAndOpenedPaysItsPoints() throws Exception {
        loggedIn(1);
        openHub();
        tap(R.id.mission_3);
        Button action = detail("三國英雄傳");
        assertEquals(main.getString(R.string.mission_detail_download), action.getText().toString());
        tap(action);
        // Robolectric records started activities instead of running them, so until() polls the
        // shadow until one appears; a null keeps it waiting.
        assertEquals("market://details?id=com.example.heroes", until(() -> shadowOf(app).getNextStartedActivity()).getDataString());

        installed("com.example.heroes");
        assertEquals(main.getString(R.string.dialog_mission_install), dialogText());
        tap(dialog().findViewById(R.id.dialog_right_button));
        assertEquals(main.getString(R.string.dialog_mission_over_success_text), dialogText());
        // The success message and 1230 points show the reward was paid.
        assertEquals(1230, points(1));
        assertEquals("com.example.heroes", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void eachDownloadTypeFetchesTheAppItsWayAndAFullMissionIsNotJoined() throws Exception {
        loggedIn(1);
        openHub();
        tap(R.id.mission_3);
        tap(detail("記帳小幫手")); // in the app: DownloadManager, then the installer
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id is not known here, so ids 0 to 9 are scanned for a request; orElse(null)
        // keeps until() polling until one is enqueued.
        long id = until(() -> LongStream.range(0, 10).filter(i -> shadowOf(downloads).getRequest(i) != null).boxed().findFirst().orElse(null));
        assertEquals(Uri.parse("http://localhost/apk/com.example.ledger.apk"), shadowOf(shadowOf(downloads).getRequest(id)).getUri());
        // The shadow DownloadManager never completes a download, so the completion broadcast is
        // sent by hand with the found id.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = until(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(main.getExternalFilesDir("Download") + "/com.example.ledger", install.getData().getPath());
        // Once the installer starts, no registered receiver still listens for completed downloads.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));

        main.onBackPressed();
        tap(detail("天氣通")); // a link
        assertEquals("http://localhost/page/app/com.example.weather", until(() -> shadowOf(app).getNextStartedActivity()).getDataString());

        main.onBackPressed();
        tap(detail("消除泡泡")); // no places left
        assertEquals(main.getString(R.string.dialog_mission_over_fail_text_2), dialogText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aMissionIsJoinedThenInstalledThenOverOnceAndPaysOnlyWhilePlacesLast() throws Exception {
        loggedIn(1);
        openHub();
        tap(R.id.mission_3);
        tap(detail("賽車高手"));
        until(() -> shadowOf(app).getNextStartedActivity());
        main.onBackPressed();
        assertEquals(main.getString(R.string.mission_detail_download), detail("賽車高手").getText().toString());

        installed("com.example.racing");
        tap(dialog().findViewById(R.id.dialog_left_button)); // later
        assertEquals(main.getString(R.string.dialog_mission_later), dialogText());
        tap(dialog().findViewById(R.id.dialog_button));
        main.onBackPressed();
        // Installed but not rewarded, the button offers to open the app for the 30 points.
        assertEquals(String.format(main.getString(R.string.mission_detail_open2), 30), detail("賽車高手").getText().toString());
        main.onBackPressed();

        // Index 5 of the missions list is taken to be this mission; emptying its places makes the
        // next tap fail.
        synchronized (backend) { // meanwhile the mission's places ran out
            backend.list("missions").get(5).getAsJsonObject().addProperty("NowAmount", 0);
        }
        tap(detail("賽車高手"));
        assertEquals(main.getString(R.string.dialog_mission_over_fail_text_2), dialogText());
        // 1200 is 30 fewer than the paid run's 1230, so nothing was paid, yet the app is still
        // launched.
        assertEquals(1200, points(1));
        assertEquals("com.example.racing", shadowOf(app).getNextStartedActivity().getPackage());
        main.onBackPressed();
        assertEquals(main.getString(R.string.mission_detail_open), detail("賽車高手").getText().toString());
    }

    @Test
    public void anEmptyDetailShowsNoButtonAndAnEmptyJoinAnswerSaysTheMissionFailed() throws Exception {
        loggedIn(1);
        Backend.Handler detail = backend.api.get("MissionDetailByPush");
        // The original handler is kept above so it can be put back for the join check.
        backend.api.put("MissionDetailByPush", r -> new Backend.Answer(200, ""));
        openHub();
        tap(R.id.mission_3);
        // detail() is not used here, since it waits for button text that an empty detail never
        // gives.
        pageOf(DownloadFragment.class);
        tapRow(listWith(R.id.earnpoint_customListView, "賽車高手"), "賽車高手");
        View page = pageOf(MissionDetailFragment.class).getView();
        // The ternary yields null while the bar shows, so until() keeps polling.
        until(() -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE ? true : null);
        assertEquals(View.GONE, page.findViewById(R.id.scrollView).getVisibility());
        main.onBackPressed();

        synchronized (backend) {
            backend.api.put("MissionDetailByPush", detail);
            // Only the join now answers empty, which the page reports with the failed-mission
            // message.
            backend.api.put("MissionJoin", r -> new Backend.Answer(200, ""));
        }
        tap(detail("賽車高手"));
        assertEquals(main.getString(R.string.dialog_mission_over_fail_text_2), dialogText());
    }

    /** opens a mission of the list shown: its detail's button, once the detail is read */
    private Button detail(String title) throws Exception {
        pageOf(DownloadFragment.class);
        tapRow(listWith(R.id.earnpoint_customListView, title), title);
        pageOf(MissionDetailFragment.class);
        // Empty button text returns null so polling goes on; text marks the detail as read.
        return until(() -> {
            Button b = (Button) page().getView().findViewById(R.id.download_button);
            return b.getText().length() > 0 ? b : null;
        });
    }

    /** the app is installed: the system's broadcast reaches the app's receiver, which starts its services */
    private void installed(String packageName) throws Exception {
        installApp(packageName);
        new InstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        // Robolectric only records started services, so each is created and started here.
        runStartedServices();
    }
}
