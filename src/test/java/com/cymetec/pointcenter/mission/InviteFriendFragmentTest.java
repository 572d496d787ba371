/*
 * Tests member 1's invite-friend page against the test backend, whose member list and points the
 * assertions read back. The member's own code is copied to the clipboard and shared through a
 * chooser; friends' codes are entered through submit, which types into the code field and taps the
 * submit button. openInvite waits until the member's code is shown, so every submit acts on a
 * loaded page. Each outcome is read from the dialog text, the field's hint or text, and the
 * members' points.
 */
package com.cymetec.pointcenter.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetec.pointcenter.MissionScreens;
import com.cymetec.pointcenter.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendFragmentTest extends MissionScreens {

    @Test
    public void theOwnCodeIsCopiedAndSharedAndAFriendsCodePaysBothAndCountsDown() throws Exception {
        loggedIn(1);
        openInvite();
        // The same text goes to the clipboard and into the share intent; the link's id is the
        // app's own package name, so it follows the build's application id.
        String text = "我的邀請碼：PC00001，下載點數中心輸入邀請碼一起賺點數！https://play.google.com/store/apps/details?id=" + app.getPackageName();
        tap(R.id.user_copy_button);
        assertEquals(text, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        tap(R.id.user_share_button);
        // Share starts a chooser whose wrapped intent carries the text as EXTRA_TEXT; Robolectric
        // records the started activity instead of showing it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A lower-case code still matches member 2, and both members gain 50 points: member 1
        // reaches 1250 and member 2 reaches 350.
        submit("pc00002");
        assertEquals("輸入成功，您與好友各獲得 50 點", dialogText());
        // The hint counts the entries left; one code entered leaves 2.
        assertEquals(String.format(main.getString(R.string.remainder_count), 2), input().getHint().toString());
        assertEquals(1250, points(1));
        assertEquals(350, points(2));
    }

    @Test
    public void ownUnknownAndRepeatedCodesAreRefusedAndTheLastFreeOneClosesTheInput() throws Exception {
        // Member 1 gets two codes already entered, and a member 3 with no points is added, so one
        // entry is left and PC00003 is a valid new code.
        synchronized (backend) { // two friends' codes entered already: one left; a third member
            JsonArray entered = new JsonArray();
            entered.add(JsonParser.parseString("{\"Code\":\"PC00002\"}"));
            entered.add(JsonParser.parseString("{\"Code\":\"PC00009\"}"));
            backend.list("members").get(0).getAsJsonObject().add("Invited", entered);
            backend.list("members").add(JsonParser.parseString("{\"MemberNo\":3,\"Nick\":\"林小美\",\"Point\":0}"));
        }
        loggedIn(1);
        openInvite();
        // Own code, a code no member has, and a code already entered; each refusal's dialog is
        // closed before the next try so dialogText reads the new one.
        String[][] refused = {{"PC00001", "不能輸入自己的邀請碼"}, {"PC09999", "邀請碼不存在"}, {"PC00002", "已經輸入過這個邀請碼"}};
        for (String[] code : refused) {
            submit(code[0]);
            assertEquals(code[1], dialogText());
            tap(dialog().findViewById(R.id.dialog_button));
        }
        // No refusal used up an entry or paid anything: one entry is still left and member 1 keeps
        // 1200.
        assertEquals(String.format(main.getString(R.string.remainder_count), 1), input().getHint().toString());
        assertEquals(1200, points(1));

        submit("PC00003");
        assertEquals("輸入成功，您與好友各獲得 50 點", dialogText());
        // With the last entry used, the field is disabled and shows the zero count as its text
        // rather than as its hint.
        assertFalse(input().isEnabled());
        assertEquals(String.format(main.getString(R.string.remainder_count), 0), input().getText().toString());
        assertEquals(50, points(3));
    }

    private void openInvite() throws Exception {
        openHub();
        tap(R.id.mission_1);
        pageOf(InviteFriendFragment.class);
        // The code view shows the member's code only after the page's data has loaded, so later
        // taps act on a ready page.
        until(() -> ((TextView) page().getView().findViewById(R.id.user_code_textView)).getText().toString().equals("PC00001") ? true : null);
    }

    private EditText input() {
        return (EditText) page().getView().findViewById(R.id.friend_code_editView);
    }

    private void submit(String code) throws Exception {
        input().setText(code);
        tap(R.id.friend_submit_button);
    }
}
