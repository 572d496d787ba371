/*
 * Tests the pages opened from the side menu of MainActivity. Each test builds the activity after
 * starting the backend and Phone.install, then clicks a menu row. page() waits until the tab
 * content holds a fragment of the expected class and returns the first child of its view. The
 * checks then read the WebView's loaded URL or the report form's mail intent.
 */
package com.cymetec.pointcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;


import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Backend;
import stub.Phone;

/** The pages the side menu opens: the web pages (questions, about) and the bug report. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuPagesTest {
    private Backend backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Phone.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The supplier always yields null, so this simply runs the clock for one second to let
        // start-up work proceed.
        Phone.until(() -> null, 1000);
    }

    @After
    public void tearDown() throws Exception {
        Phone.settle(); // the screens' requests answered before the stand-in goes
        backend.stop();
    }

    @Test
    public void questionsAndAboutShowTheirWebPages() throws Exception {
        // Each pair holds a menu row id and the URL resource its web page must load.
        for (int[] item : new int[][] {{R.id.question_layout, R.string.url_question}, {R.id.about_layout, R.string.url_about}}) {
            WebView web = (WebView) page(item[0], WebFragment.class);
            assertEquals(main.getString(item[1]), shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void theBugReportIsMailedWithWhatTheUserWrote() throws Exception {
        ViewGroup page = (ViewGroup) page(R.id.bug_layout, ReportFragment.class);
        // The report page's root holds the text field at index 0 and the send view at index 1.
        EditText text = (EditText) page.getChildAt(0);
        View send = page.getChildAt(1);
        // Sending with an empty field starts nothing.
        send.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // After an empty send, the field's hint becomes the not-empty message.
        assertEquals(main.getString(R.string.not_empty), text.getHint().toString());

        text.setText("兌換後沒有收到序號");
        // The main looper runs for a second between typing and the second click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        send.performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.report_mail), mail.getDataString());
        assertEquals("兌換後沒有收到序號", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** the view of the page the side-menu item opens (under the support library's wrapper) */
    private View page(int item, Class<?> page) throws Exception {
        ((ListView) main.findViewById(R.id.left_drawer)).getChildAt(0).findViewById(item).performClick();
        // The wait accepts only a fragment of exactly the requested class, not a subclass, with
        // its view created, for up to 5 s.
        return ((ViewGroup) Phone.until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
            return f != null && f.getClass() == page && f.getView() != null ? f : null;
        }, 5000).getView()).getChildAt(0);
    }
}
