/*
 * Exercises the phone-and-password login screen, both on its own and when reached from the main
 * screen's me tab. logIn opens the screen, types both fields and taps submit; RegistTest reuses
 * it. The tab test goes through the whole round trip: signed-out tab, the intent to the login
 * screen, login, then resuming main and seeing the masked phone. The other tests cover local field
 * checks and a server refusal, and both must leave submit usable.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;
import com.easemob.chat.EMChatManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone and password (LoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    /** Types the phone and password and taps log in; returns the screen. */
    public static Activity logIn(String tel, String password) {
        Activity login = TestServer.open(LoginActivity_.class, null);
        ((TextView) login.findViewById(R.id.me_login_username)).setText(tel);
        ((TextView) login.findViewById(R.id.me_login_password)).setText(password);
        login.findViewById(R.id.me_login_submit).performClick();
        return login;
    }

    @Test
    public void logInFromMeTabCachesTokenSignsIntoImAndReloadsTab() {
        // The controller is kept so main can be paused and later resumed around the login screen,
        // as if covered by it.
        ActivityController<MainActivity_> main = TestServer.track(Robolectric.buildActivity(MainActivity_.class).setup());
        main.get().findViewById(R.id.tab_me).performClick();
        TestServer.settle(); // a signed-out profile request, if the home list's reply came first, is refused
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.no_login).getVisibility());
        main.get().findViewById(R.id.me_login).performClick();
        // Robolectric records started intents instead of launching them, so the test opens
        // LoginActivity itself with this intent.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        // Stopping main here makes the later restart and resume trigger the tab's reload path.
        main.pause().stop();

        Activity login = TestServer.open(LoginActivity_.class, next);
        ((TextView) login.findViewById(R.id.me_login_username)).setText("13800000001");
        ((TextView) login.findViewById(R.id.me_login_password)).setText("abc12345");
        login.findViewById(R.id.me_login_submit).performClick();
        // Finishing waits on the server reply.
        assertTrue(TestServer.waitFor(login::isFinishing));
        assertEquals("tok-a-1001", ACache.get(login).getAsString("token"));
        assertEquals("13800000001", ACache.get(login).getAsString("tel"));
        assertEquals("1001", EMChatManager.getInstance().getCurrentUser());
        // Password login stores "1", where LoginTellTest expects "0" for the user without a
        // password.
        assertEquals("1", login.getSharedPreferences("tellcode", Context.MODE_PRIVATE).getString("telcode", null));

        main.restart().start().resume();
        // The phone is masked as the first three digits, four asterisks and the last four, so
        // "13800000001" becomes "138****0001".
        assertTrue(TestServer.waitFor(() -> "138****0001".equals(
                ((TextView) main.get().findViewById(R.id.my_tel)).getText().toString())));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ok_login).getVisibility());
    }

    @Test
    public void fieldsAreCheckedBeforeSending() {
        // Each row holds a phone, a password and the expected toast. The rows cover an empty
        // phone, ten digits, eleven digits starting "12", an empty password, and a seven-character
        // password just under the 8–16 range.
        String[][] cases = {{"", "abc12345", "请输入手机号"}, {"1380000000", "abc12345", "输入的手机号错误"},
                {"12800000001", "abc12345", "输入的手机号错误"}, {"13800000001", "", "请输入密码"},
                {"13800000001", "abc1234", "密码位数8~16位"}};
        for (String[] c : cases) {
            Activity login = logIn(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A locally rejected submit must stay clickable.
            assertTrue(login.findViewById(R.id.me_login_submit).isClickable());
        }
    }

    @Test
    public void wrongPasswordShowsServerMessageAndAllowsRetry() {
        Activity login = logIn("13800000001", "wrong1234");
        // This toast text comes from the server's reply, so it is awaited rather than read at
        // once.
        assertTrue(TestServer.toasted("手机号或密码错误"));
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.me_login_submit).isClickable());
        // A refused login caches no token.
        assertEquals(null, ACache.get(login).getAsString("token"));
    }
}
