/*
 * Tests the settings screen and the screens it opens against the per-test server: changing the
 * password with and without the old one, changing the phone number after an SMS check, clearing
 * the cache and checking for updates. signIn seeds the cached token and phone and the "tellcode"
 * preference before any screen is opened, because the screens read them when they are created.
 * fromSettings taps an entry and builds whichever screen that tap started. Checks made on the
 * device are read straight from the latest toast, while replies from the server are awaited with
 * TestServer.toasted.
 */
package com.brasaro.user.activity.myinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.LoginTellTest;
import com.brasaro.user.activity.LoginTest;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.util.ACache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (SettingActivity): password and phone changes, clear cache, update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    /**
     * telcode is "1" for a user who has a password and "0" for one who signed in by SMS. The
     * password screen hides the old-password field when it is "0", and it is set to "1" once a
     * password exists (see smsUserSetsPasswordWithoutOldOne). commit writes synchronously, so the
     * value is in place before the next screen reads it.
     */
    private static void signIn(String token, String tel, String telcode) {
        Context app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("token", token);
        ACache.get(app).put("tel", tel);
        app.getSharedPreferences("tellcode", 0).edit().putString("telcode", telcode).commit();
    }

    /** Taps an entry of the settings screen and opens the screen it starts. */
    private static Activity fromSettings(int entry) {
        Activity setting = TestServer.open(SettingActivity_.class, null);
        setting.findViewById(entry).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        try {
            // The started intent names its target only as a class name, so the class is loaded by
            // that name and narrowed to Activity before TestServer.open builds it with the same
            // intent.
            return TestServer.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so the test fails instead of having to
            // declare the checked exception.
            throw new AssertionError(e);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static boolean started(Activity a, Class<?> type) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // The intent is consumed from the queue here, so a second call for the same start returns
        // false.
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    private static void changePassword(Activity pass, String old, String new1, String new2) {
        type(pass, R.id.me_securityset_oldpassword, old);
        type(pass, R.id.me_securityset_newpassword1, new1);
        type(pass, R.id.me_securityset_newpassword2, new2);
        pass.findViewById(R.id.me_securityset_submit).performClick();
    }

    @Test
    public void changePasswordWithOldOneThenLogIn() {
        signIn("tok-a-1001", "13800000001", "1");
        Activity pass = fromSettings(R.id.my_change_pwd);
        // The phone number is masked to its first three and last four digits: 13800000001 is shown
        // as 138****0001.
        assertEquals("138****0001", ((TextView) pass.findViewById(R.id.text_tel)).getText().toString());
        changePassword(pass, "abc12345", "newpass77", "newpass77");
        assertTrue(TestServer.toasted("密码修改成功"));
        assertTrue(started(pass, MainActivity_.class));
        // Logging in afresh with the new password must finish the login screen, which shows the
        // server now holds the changed password.
        assertTrue(TestServer.waitFor(LoginTest.logIn("13800000001", "newpass77")::isFinishing));
    }

    @Test
    public void passwordRulesAndWrongOldPassword() {
        signIn("tok-a-1001", "13800000001", "1");
        Activity pass = fromSettings(R.id.my_change_pwd);
        // Each rule here fails on the device before any request is sent, which is why the latest
        // toast is read at once without waiting.
        changePassword(pass, "abc1234", "newpass77", "newpass77");
        assertEquals("旧密码错误！", ShadowToast.getTextOfLatestToast());
        // "newpas7" has seven characters, one below the 8 to 16 allowed.
        changePassword(pass, "abc12345", "newpas7", "newpas7");
        assertEquals("新密码位数8~16位", ShadowToast.getTextOfLatestToast());
        changePassword(pass, "abc12345", "newpass77", "newpass78");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // "wrong1234" passes every local rule, so the request reaches the server, and only its
        // reply rejects the old password.
        changePassword(pass, "wrong1234", "newpass77", "newpass77");
        assertTrue(TestServer.toasted("原密码错误"));
        // A rejected change must not leave the screen.
        assertTrue(shadowOf(pass).getNextStartedActivity() == null);
    }

    @Test
    public void smsUserSetsPasswordWithoutOldOne() {
        signIn("tok-b-1002", "13900000002", "0");
        Activity pass = fromSettings(R.id.my_change_pwd);
        assertEquals(View.GONE, pass.findViewById(R.id.me_securityset_oldpassword).getVisibility());
        // An empty confirmation is caught before the two new entries are compared.
        changePassword(pass, "", "bpass1234", "");
        assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
        changePassword(pass, "", "bpass1234", "bpass1234");
        assertTrue(TestServer.toasted("密码修改成功"));
        // After an SMS user sets a password, the preference is flipped to "1", so the old-password
        // field is asked for next time.
        assertEquals("1", pass.getSharedPreferences("tellcode", 0).getString("telcode", null));
        assertTrue(TestServer.waitFor(LoginTest.logIn("13900000002", "bpass1234")::isFinishing));
    }

    @Test
    public void verifyPhoneThenBindNewOne() {
        signIn("tok-a-1001", "13800000001", "1");
        Activity check = fromSettings(R.id.my_change_tell);
        assertEquals("138****0001", ((TextView) check.findViewById(R.id.me_securityset_tel)).getText().toString());
        check.findViewById(R.id.me_securityset_button).performClick();
        // The SMS code is read from what the test server sent to that number after the send button
        // was tapped.
        String code = LoginTellTest.smsCode("13800000001");
        // Picks a code certain to differ from the real one: if the server sent "0000" the wrong
        // code is "1111", otherwise it is "0000".
        type(check, R.id.me_securityset_icode, code.equals("0000") ? "1111" : "0000");
        check.findViewById(R.id.me_securityset_submit).performClick();
        assertTrue(TestServer.toasted("wrong verification code"));
        type(check, R.id.me_securityset_icode, code);
        check.findViewById(R.id.me_securityset_submit).performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // The next screen starts only after the server accepts the code, so the test polls until
        // an intent appears.
        assertTrue(TestServer.waitFor(() -> (next[0] = shadowOf(check).getNextStartedActivity()) != null));
        Activity change = TestServer.open(SecuritySetChangetelActivity_.class, next[0]);

        type(change, R.id.me_securityset_newtel, "13700000003");
        change.findViewById(R.id.me_securityset_button).performClick();
        type(change, R.id.me_securityset_icode, LoginTellTest.smsCode("13700000003"));
        change.findViewById(R.id.me_securityset_submit).performClick();
        assertTrue(TestServer.toasted("手机号修改成功"));
        assertTrue(started(change, MainActivity_.class));
        // A freshly opened settings screen reads the stored number again, showing the change
        // survived.
        Activity setting = TestServer.open(SettingActivity_.class, null);
        assertEquals("137****0003", ((TextView) setting.findViewById(R.id.my_tell)).getText().toString());
    }

    @Test
    public void newPhoneMustBeValidAndFree() {
        signIn("tok-a-1001", "13800000001", "1");
        // The change screen is opened directly, without an intent, to test its own checks.
        Activity change = TestServer.open(SecuritySetChangetelActivity_.class, null);
        // Ten digits, one short of a valid number, is rejected locally.
        type(change, R.id.me_securityset_newtel, "1370000000");
        change.findViewById(R.id.me_securityset_submit).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        // 13900000002 is the number of the second test user (tok-b-1002), so the server refuses to
        // send a code to it.
        type(change, R.id.me_securityset_newtel, "13900000002");
        change.findViewById(R.id.me_securityset_button).performClick();
        assertTrue(TestServer.toasted("该手机号已注册"));
        type(change, R.id.me_securityset_icode, "1234");
        // With a code typed in, submitting is refused on the device, so the toast is read without
        // waiting.
        change.findViewById(R.id.me_securityset_submit).performClick();
        assertEquals("该手机号已注册或手机号错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheCheckUpdateAndSignedOutEntries() {
        // No signIn here, so the screen is signed out and the password entry leads to login
        // instead of the password screen.
        Activity setting = TestServer.open(SettingActivity_.class, null);
        setting.findViewById(R.id.my_clear_cache).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.my_check).performClick();
        assertTrue(TestServer.toasted(setting.getString(R.string.umeng_update_1)));
        setting.findViewById(R.id.my_change_pwd).performClick();
        assertTrue(started(setting, LoginActivity_.class));
    }
}
