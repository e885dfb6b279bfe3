/*
 * Exercises the phone-and-SMS-code login screen under Robolectric, with the TestServer rule
 * wrapped around every test. typePhone opens the screen and fills the phone field. Tapping the
 * code button then asks for a code. smsCode polls the log for it, and submit types it and taps
 * submit, so tests call them in that order. The tests check the outcomes: a successful login
 * caches the token, signs the IM client in and stores a telcode preference, local checks toast
 * before anything is sent, and a wrong code leaves the screen open with no token.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;
import com.easemob.chat.EMChatManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in with phone and SMS code (LoginTellActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginTellTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    /** Waits for the SMS stand-in to log a code for the phone and returns the latest one. */
    public static String smsCode(String tel) {
        // A one-element array lets the lambda store its find, since a captured local must be
        // effectively final.
        String[] code = new String[1];
        assertTrue(TestServer.waitFor(() -> {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
            for (ShadowLog.LogItem item : logs) {
                // The surrounding spaces stop a longer number that ends in the same digits from
                // matching. The loop keeps overwriting, so the last matching entry wins. For a
                // message ending " 13900000002: 4821", the substring after the last space gives
                // "4821".
                if (item.msg.contains(" " + tel + ": ")) {
                    code[0] = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
                }
            }
            // Polling stops once any matching entry has been seen, and waitFor's result is
            // asserted, so no code means a failed test.
            return code[0] != null;
        }));
        return code[0];
    }

    private Activity typePhone(String tel) {
        Activity tell = TestServer.open(LoginTellActivity_.class, null);
        ((TextView) tell.findViewById(R.id.tell_login_username)).setText(tel);
        return tell;
    }

    private void submit(Activity tell, String code) {
        ((TextView) tell.findViewById(R.id.tell_login_code)).setText(code);
        tell.findViewById(R.id.tell_login_submit).performClick();
    }

    @Test
    public void smsLogInCachesTokenAndCloses() {
        Activity tell = typePhone("13900000002");
        tell.findViewById(R.id.tell_code).performClick();
        submit(tell, smsCode("13900000002"));
        // The screen closes only after the server replies, so this waits instead of checking at
        // once.
        assertTrue(TestServer.waitFor(tell::isFinishing));
        assertEquals("tok-b-1002", ACache.get(tell).getAsString("token"));
        assertEquals("1002", EMChatManager.getInstance().getCurrentUser());
        // user B has no password: the password screen will not ask for an old one
        assertEquals("0", tell.getSharedPreferences("tellcode", Context.MODE_PRIVATE).getString("telcode", null));
    }

    @Test
    public void phoneAndCodeAreChecked() {
        // With an empty phone, the code button itself refuses before any request.
        Activity tell = typePhone("");
        tell.findViewById(R.id.tell_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) tell.findViewById(R.id.tell_login_username)).setText("139000000");
        tell.findViewById(R.id.tell_login_submit).performClick();
        assertEquals("输入的手机号错误", ShadowToast.getTextOfLatestToast());
        ((TextView) tell.findViewById(R.id.tell_login_username)).setText("10900000002");
        tell.findViewById(R.id.tell_code).performClick();
        assertEquals("输入的手机号错误", ShadowToast.getTextOfLatestToast());
        ((TextView) tell.findViewById(R.id.tell_login_username)).setText("13900000002");
        // A valid phone with an empty code reaches the code check.
        submit(tell, "");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefusedAndSubmitComesBack() {
        Activity tell = typePhone("13900000002");
        tell.findViewById(R.id.tell_code).performClick();
        String code = smsCode("13900000002");
        // Picks a value that surely differs from the sent code: "1111" if the code was "0000",
        // otherwise "0000".
        submit(tell, code.equals("0000") ? "1111" : "0000");
        assertTrue(TestServer.toasted("验证码错误！"));
        // After the refusal, submit is clickable again so the user can retry.
        assertTrue(tell.findViewById(R.id.tell_login_submit).isClickable());
        assertFalse(tell.isFinishing());
        assertEquals(null, ACache.get(tell).getAsString("token"));
    }
}
