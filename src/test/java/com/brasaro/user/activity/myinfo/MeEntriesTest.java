/*
 * Covers the me tab's feedback, about us and invite friends entries. Feedback is checked on the
 * server side: the test reads the feedback array from the test server's state before and after a
 * submission, so it sees exactly which phone was sent. When signed in, the cached phone is shown
 * masked and locked but is sent in full; when signed out, the typed phone is sent. The last case
 * walks from the main screen's me tab to the about us title and the invite dialog.
 */
package com.brasaro.user.activity.myinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.util.ACache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab's feedback, about us and invite friends entries. */
@RunWith(RobolectricTestRunner.class)
public class MeEntriesTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    /**
     * Reads the whole state reply as one token with the \A delimiter and returns only its feedback
     * array.
     */
    private static JSONArray feedbackOnServer() throws Exception {
        try (InputStream in = new URL(TestServer.start() + "/__state").openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("feedback");
        }
    }

    private static void submit(Activity feedback, String content) {
        ((TextView) feedback.findViewById(R.id.me_feedback_content)).setText(content);
        // Fills in the content and taps send; the phone field is left as the screen has it.
        feedback.findViewById(R.id.me_list_click).performClick();
    }

    @Test
    public void signedInFeedbackSendsTheCachedPhoneOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("token", "tok-a-1001");
        ACache.get(app).put("tel", "13800000001");
        Activity feedback = TestServer.open(FeedbackActivity_.class, null);
        TextView tel = (TextView) feedback.findViewById(R.id.me_feedback_tel);
        // The field shows the cached number with its middle four digits hidden, and it cannot be
        // edited.
        assertEquals("138****0001", tel.getText().toString());
        assertFalse(tel.isEnabled());
        // An empty opinion is refused on the device, so the latest toast is read without waiting.
        submit(feedback, "");
        assertEquals("请输入您的意见！", ShadowToast.getTextOfLatestToast());
        // The count is taken after the refused attempt, so the next check proves that exactly one
        // entry was added.
        int before = feedbackOnServer().length();
        submit(feedback, "希望多一些游泳课");
        assertTrue(TestServer.toasted("感谢您的反馈"));
        JSONArray sent = feedbackOnServer();
        assertEquals(before + 1, sent.length());
        // The entry carries the full cached number, not the masked text shown on screen.
        assertEquals("13800000001", sent.getJSONObject(sent.length() - 1).getString("tel"));
        // A successful reply sends the user back to the main screen.
        Intent next = shadowOf(feedback).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(feedback).getNextStartedActivity()); // one reply, one handler
    }

    @Test
    public void signedOutFeedbackSendsTheTypedPhone() throws Exception {
        // Nothing is put into ACache in this case, so the phone field is filled in by hand and
        // that typed value is what gets sent.
        Activity feedback = TestServer.open(FeedbackActivity_.class, null);
        ((TextView) feedback.findViewById(R.id.me_feedback_tel)).setText("13700000003");
        submit(feedback, "很好用");
        assertTrue(TestServer.toasted("感谢您的反馈"));
        JSONArray sent = feedbackOnServer();
        assertEquals("13700000003", sent.getJSONObject(sent.length() - 1).getString("tel"));
    }

    @Test
    public void aboutUsAndInviteFriendsFromMeTab() {
        Activity main = TestServer.open(MainActivity_.class, null);
        main.findViewById(R.id.tab_me).performClick();
        // The result is not checked. The call only gives the tab switch time to run before the me
        // tab's entries are tapped.
        TestServer.waitFor(() -> true);
        main.findViewById(R.id.me_aboutus).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        // The recorded intent is opened as a real activity so the about screen's title can be
        // read.
        assertEquals("关于我们", TestServer.open(AboutUsActivity_.class, about).getTitle().toString());

        main.findViewById(R.id.my_friend).performClick();
        Activity friend = TestServer.open(MyFriendActivity_.class, shadowOf(main).getNextStartedActivity());
        friend.findViewById(R.id.add_friend).performClick();
        // Tapping add friend shows an AlertDialog whose message starts with the invite text.
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(shadowOf(share).getMessage().toString().startsWith("邀请好友使用"));
    }
}
