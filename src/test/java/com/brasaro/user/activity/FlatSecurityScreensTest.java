/*
 * Walks the account security screens through changing the bound phone and changing the password,
 * with user A's token stored before each test. SMS codes are read back instead of being known in
 * advance: smsCode polls Robolectric's captured log under the SMSSDK tag for the line naming the
 * phone. telOfUserA reads the server's /__state JSON, so a test can check what the server really
 * stored and not only what the screen showed. Each screen is opened directly, without extras, and
 * a test checks the Intent a screen starts instead of following it.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static com.brasaro.user.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older (flat) security screens: bound phone, check it by SMS, bind a new one, change the password. */
@RunWith(RobolectricTestRunner.class)
public class FlatSecurityScreensTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Before
    public void setUp() {
        ACache.get(RuntimeEnvironment.getApplication()).put("token", "tok-a-1001");
    }

    /**
     * These screens need nothing beyond the stored token, so a null Intent is handed to
     * TestServer.open.
     */
    private <T extends Activity> T open(Class<T> c) {
        return TestServer.open(c, null);
    }

    /**
     * The screens read a field's text when a button is clicked, so setting the text is enough.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The code the SMS stand-in logged for the phone, once it has been sent. */
    private static String smsCode(String phone) {
        // The one-element array lets the lambda, which may only capture effectively final locals,
        // hand the code back.
        String[] code = new String[1];
        // If no matching line appears before waitFor gives up, assertTrue fails the test here
        // instead of the method returning null.
        assertTrue(TestServer.waitFor(() -> {
            // The whole log is scanned on every poll and the last matching line wins, so a code
            // sent again to the same phone yields the newest one. For example, a line
            // "13800000001: 4821" gives "4821", the text after the last space.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
                if (item.msg.contains(phone + ": ")) {
                    code[0] = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
                }
            }
            return code[0] != null;
        }));
        return code[0];
    }

    private static String telOfUserA() throws Exception {
        // TestServer.start() supplies the server's base URL. The \A delimiter makes Scanner return
        // the whole body as a single token.
        try (InputStream in = new URL(TestServer.start() + "/__state").openStream()) {
            JSONArray users = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next())
                    .getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                // User A is the entry with bamaso_id 1001.
                if (users.getJSONObject(i).getInt("bamaso_id") == 1001) {
                    return users.getJSONObject(i).getString("tel");
                }
            }
        }
        // This is reached only when no user has id 1001; the null then makes the callers'
        // assertEquals fail.
        return null;
    }

    @Test
    public void changeBoundPhoneFromMessageThroughCheckToNewPhone() throws Exception {
        SecuritySetMessageActivity_ message = open(SecuritySetMessageActivity_.class);
        // The bound number is shown masked. Waiting for the exact text also waits for the load to
        // finish.
        assertTrue(TestServer.waitFor(() -> text(message, R.id.me_securityset_tel).equals("手机号：138****0001")));
        message.findViewById(R.id.me_securityset_change).performClick();
        // getNextStartedActivity removes the Intent it returns from the queue, so later checks see
        // only newer starts.
        Intent next = shadowOf(message).getNextStartedActivity();
        assertEquals(SecuritySetChecktelActivity_.class.getName(), next.getComponent().getClassName());

        SecuritySetChecktelActivity_ check = open(SecuritySetChecktelActivity_.class);
        // The button is clicked only once reltel is set; the code then goes to the bound phone
        // 13800000001, as the smsCode lookup shows.
        assertTrue(TestServer.waitFor(() -> check.reltel != null));
        check.findViewById(R.id.me_securityset_button).performClick();
        assertTrue(TestServer.toasted("验证码已经发送"));
        type(check, R.id.me_securityset_icode, smsCode("13800000001"));
        check.findViewById(R.id.me_securityset_send).performClick();
        // peek leaves the Intent in the queue, so the next line can still take it with
        // getNextStartedActivity.
        assertTrue(TestServer.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null));
        assertEquals(SecuritySetChangetelActivity_.class.getName(),
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        SecuritySetChangetelActivity_ change = open(SecuritySetChangetelActivity_.class);
        type(change, R.id.me_securityset_newtel, "13700000009");
        change.findViewById(R.id.me_securityset_button).performClick();
        // The new phone gets its own code, which is looked up under the new number.
        type(change, R.id.me_securityset_icode, smsCode("13700000009"));
        change.findViewById(R.id.me_securityset_send).performClick();
        assertTrue(TestServer.toasted("手机号修改成功"));
        assertEquals(MainActivity_.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // Reading the server's state proves the change was saved and not only reported with a
        // toast.
        assertEquals("13700000009", telOfUserA());
    }

    @Test
    public void wrongOrMissingCodesAndTakenPhonesAreRefused() throws Exception {
        SecuritySetChecktelActivity_ check = open(SecuritySetChecktelActivity_.class);
        assertTrue(TestServer.waitFor(() -> check.reltel != null));
        // An empty code is refused on the spot with a toast, so no wait is needed before reading
        // it.
        check.findViewById(R.id.me_securityset_send).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        check.findViewById(R.id.me_securityset_button).performClick();
        // The call only waits until a code has been sent, so the wrong code below is checked
        // against a real one.
        smsCode("13800000001");
        type(check, R.id.me_securityset_icode, "99999");
        check.findViewById(R.id.me_securityset_send).performClick();
        assertTrue(TestServer.toasted("wrong verification code"));
        assertNull(shadowOf(check).getNextStartedActivity());

        SecuritySetChangetelActivity_ change = open(SecuritySetChangetelActivity_.class);
        // Seven digits fail the local number check before any request is made.
        type(change, R.id.me_securityset_newtel, "1370000");
        change.findViewById(R.id.me_securityset_button).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        // This number already belongs to another user, so the server refuses it.
        type(change, R.id.me_securityset_newtel, "13900000002");
        change.findViewById(R.id.me_securityset_button).performClick();
        assertTrue(TestServer.toasted("该手机号已注册"));
        type(change, R.id.me_securityset_icode, "1234");
        change.findViewById(R.id.me_securityset_send).performClick();
        // Submitting after that refusal gives a combined message and changes nothing, as the state
        // check after it shows.
        assertEquals("该手机号已注册或手机号错误", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", telOfUserA());
    }

    /** C-11: a closed "new phone" screen no longer answers the SMS checks of the screen below it. */
    @Test
    public void closedNewPhoneScreenDoesNotActOnLaterCodes() throws Exception {
        SecuritySetChecktelActivity_ check = open(SecuritySetChecktelActivity_.class);
        assertTrue(TestServer.waitFor(() -> check.reltel != null));
        // The change screen is fully created and then destroyed before any code is asked for.
        // Anything it still does afterwards can only come from work it left behind past destroy.
        ActivityController<SecuritySetChangetelActivity_> change = Robolectric.buildActivity(SecuritySetChangetelActivity_.class).setup();
        type(change.get(), R.id.me_securityset_newtel, "13700000009");
        change.pause().stop().destroy();

        check.findViewById(R.id.me_securityset_button).performClick();
        type(check, R.id.me_securityset_icode, smsCode("13800000001"));
        check.findViewById(R.id.me_securityset_send).performClick();
        // This waits for the check screen's own next step, so any reply that reaches a leftover
        // handler has already happened.
        assertTrue(TestServer.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null));
        // the closed screen's handler would have toasted and sent its number to the server by now
        assertNotEquals("提交验证码成功", ShadowToast.getTextOfLatestToast());
        // The number typed into the destroyed screen never reached the server, so the stored phone
        // is unchanged.
        assertEquals("13800000001", telOfUserA());
    }

    @Test
    public void changePasswordChecksTheFormThenTheOldPassword() {
        SecuritySetPasswordActivity_ a = open(SecuritySetPasswordActivity_.class);
        type(a, R.id.me_securityset_oldpassword, "abc12345");
        type(a, R.id.me_securityset_newpassword1, "newpass123");
        type(a, R.id.me_securityset_newpassword2, "newpass124");
        // The local checks run in order: the mismatch between the two new passwords is reported
        // first, before the length.
        a.findViewById(R.id.me_securityset_send).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(a, R.id.me_securityset_newpassword1, "short");
        type(a, R.id.me_securityset_newpassword2, "short");
        a.findViewById(R.id.me_securityset_send).performClick();
        // A five-character password fails the 8 to 16 length rule.
        assertEquals("新密码位数不合法:8~16", ShadowToast.getTextOfLatestToast());

        type(a, R.id.me_securityset_oldpassword, "wrongpass1");
        type(a, R.id.me_securityset_newpassword1, "newpass123");
        type(a, R.id.me_securityset_newpassword2, "newpass123");
        a.findViewById(R.id.me_securityset_send).performClick();
        // A wrong old password can only be judged by the server, so the toast is awaited, and no
        // screen may be started.
        assertTrue(TestServer.toasted("原密码错误"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Only the old password is retyped; both new fields still hold newpass123 from above.
        type(a, R.id.me_securityset_oldpassword, "abc12345");
        a.findViewById(R.id.me_securityset_send).performClick();
        assertTrue(TestServer.toasted("密码修改成功"));
        assertEquals(MainActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
