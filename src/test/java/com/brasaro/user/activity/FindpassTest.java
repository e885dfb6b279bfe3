/*
 * Drives the password-reset screen against the stub server. The main test requests an SMS code,
 * reads it back through LoginTellTest.smsCode, commits a new password, and then checks that the
 * old password is refused and the new one logs in. The other tests cover the field checks, which
 * toast right after the click, and the server's refusal for an unregistered phone.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reset the password with an SMS code (FindpassActivity), then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class FindpassTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    /**
     * Opens a fresh reset screen on every call and fills all three fields. The rule closes them
     * all after the test, so the loop below may leave several open until then.
     */
    private Activity fill(String tel, String code, String password) {
        Activity find = TestServer.open(FindpassActivity_.class, null);
        ((TextView) find.findViewById(R.id.findpass_tel)).setText(tel);
        ((TextView) find.findViewById(R.id.findpass_code)).setText(code);
        ((TextView) find.findViewById(R.id.findpass_password)).setText(password);
        return find;
    }

    @Test
    public void resetThenLogInWithNewPassword() {
        Activity find = fill("13800000001", "", "newpass99");
        find.findViewById(R.id.findpass_code_button).performClick();
        ((TextView) find.findViewById(R.id.findpass_code)).setText(LoginTellTest.smsCode("13800000001"));
        find.findViewById(R.id.findpass_commit_button).performClick();
        // Finishing the screen marks success. The toast is then read without a further wait.
        assertTrue(TestServer.waitFor(find::isFinishing));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // The seed password now has to fail, because the reset replaced it on the stub.
        Activity login = LoginTest.logIn("13800000001", "abc12345");
        assertTrue(TestServer.toasted("手机号或密码错误"));
        ((TextView) login.findViewById(R.id.me_login_password)).setText("newpass99");
        login.findViewById(R.id.me_login_submit).performClick();
        assertTrue(TestServer.waitFor(login::isFinishing));
        // A successful login leaves this account's token in ACache.
        assertEquals("tok-a-1001", ACache.get(login).getAsString("token"));
    }

    @Test
    public void fieldsAreCheckedBeforeSending() {
        // Each row holds phone, code, password and the expected toast. For example, a 10-digit
        // phone and a 7-character password each give their own toast, read right after the click
        // with no wait.
        String[][] cases = {{"", "1234", "abc12345", "请输入手机号"}, {"1380000000", "1234", "abc12345", "请输入正确手机号"},
                {"13800000001", "", "abc12345", "请输入验证码"}, {"13800000001", "1234", "abc1234", "密码位数不正确：8~16位"}};
        for (String[] c : cases) {
            fill(c[0], c[1], c[2]).findViewById(R.id.findpass_commit_button).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The code button checks the phone on its own. This 11-digit number starts with 12 and is
        // refused with a toast read right after the click.
        fill("12800000001", "", "").findViewById(R.id.findpass_code_button).performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unregisteredPhoneIsRefused() {
        Activity find = fill("13700000003", "1234", "abc12345");
        find.findViewById(R.id.findpass_code_button).performClick();
        // The code request goes to the stub, so its refusal arrives later and has to be waited
        // for.
        assertTrue(TestServer.toasted("该手机号未注册"));
        find.findViewById(R.id.findpass_commit_button).performClick();
        // The commit is refused by a toast read straight after the click, and the screen stays
        // open.
        assertEquals("该手机号未注册或手机号错误", ShadowToast.getTextOfLatestToast());
        assertFalse(find.isFinishing());
    }
}
