/*
 * Exercises the registration screen: phone, requested SMS code, password and a terms checkbox.
 * fill opens the screen and types all three fields, and the code is often typed later once smsCode
 * from LoginTellTest has read it. The main test registers NEW_TEL, then drops the cached token and
 * logs in through LoginTest.logIn, showing the new password works. The other tests check the local
 * field checks, an already registered phone that offers login through a dialog, and a wrong code
 * that registers nobody.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with phone, SMS code and password (RegistActivity), terms in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegistTest {

    /**
     * The number that gets registered here; 13800000001 is used as the number already in use.
     */
    private static final String NEW_TEL = "13700000003";

    @Rule
    public final TestRule server = TestServer.eachTest();

    private Activity fill(String tel, String code, String password) {
        Activity regist = TestServer.open(RegistActivity_.class, null);
        ((TextView) regist.findViewById(R.id.regist_tel)).setText(tel);
        ((TextView) regist.findViewById(R.id.regist_code)).setText(code);
        ((TextView) regist.findViewById(R.id.regist_password)).setText(password);
        return regist;
    }

    @Test
    public void registerThenLogInWithThatPassword() {
        // The code is left empty and filled in once it has been sent.
        Activity regist = fill(NEW_TEL, "", "newpass88");
        // The terms link starts WebViewActivity with Constants.GET_FUWU as its url extra, and that
        // screen is opened to make sure it starts.
        regist.findViewById(R.id.fuwu_text).performClick();
        Intent terms = shadowOf(regist).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), terms.getComponent().getClassName());
        assertEquals(Constants.GET_FUWU, terms.getStringExtra("url"));
        TestServer.open(WebViewActivity_.class, terms);

        regist.findViewById(R.id.regist_code_button).performClick();
        ((TextView) regist.findViewById(R.id.regist_code)).setText(LoginTellTest.smsCode(NEW_TEL));
        regist.findViewById(R.id.regist_commit_button).performClick();
        assertTrue(TestServer.waitFor(regist::isFinishing));
        assertNotNull(ACache.get(regist).getAsString("token"));

        // Without this, the leftover token from registering would make the following login check
        // prove nothing.
        ACache.get(regist).remove("token");
        Activity login = LoginTest.logIn(NEW_TEL, "newpass88");
        assertTrue(TestServer.waitFor(login::isFinishing));
        assertNotNull(ACache.get(login).getAsString("token"));
    }

    @Test
    public void fieldsAreCheckedBeforeSending() {
        // Each row holds a phone, a code, a password and the expected toast: empty phone,
        // ten-digit phone, empty code, and a seven-character password.
        String[][] cases = {{"", "1234", "abc12345", "请输入手机号"}, {"1370000000", "1234", "abc12345", "输入的手机号错误"},
                {NEW_TEL, "", "abc12345", "请输入验证码"}, {NEW_TEL, "1234", "abc1234", "密码位数8~16位"}};
        for (String[] c : cases) {
            fill(c[0], c[1], c[2]).findViewById(R.id.regist_commit_button).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        Activity regist = fill(NEW_TEL, "1234", "abc12345");
        ((CheckBox) regist.findViewById(R.id.check_fuwu)).setChecked(false);
        regist.findViewById(R.id.regist_commit_button).performClick();
        assertEquals("请勾选爸妈搜用户服务协议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredPhoneIsRefusedAndOffersLogIn() {
        Activity regist = fill("13800000001", "1234", "abc12345");
        // For a number already registered, the code request leads to a dialog instead of a code.
        regist.findViewById(R.id.regist_code_button).performClick();
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is up, submit still toasts the registered-or-wrong message.
        regist.findViewById(R.id.regist_commit_button).performClick();
        assertEquals("该手机号已注册或手机号错误", ShadowToast.getTextOfLatestToast());
        // The dialog's positive button starts the login screen and finishes this one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result is not asserted here; finishing is asserted after the intent check.
        TestServer.waitFor(regist::isFinishing);
        assertEquals(LoginActivity_.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        assertTrue(regist.isFinishing());
    }

    @Test
    public void wrongCodeRegistersNobody() {
        Activity regist = fill(NEW_TEL, "", "abc12345");
        regist.findViewById(R.id.regist_code_button).performClick();
        String code = LoginTellTest.smsCode(NEW_TEL);
        ((TextView) regist.findViewById(R.id.regist_code)).setText(code.equals("0000") ? "1111" : "0000");
        regist.findViewById(R.id.regist_commit_button).performClick();
        assertTrue(TestServer.toasted("验证码错误！"));
        assertFalse(regist.isFinishing());
        // A refused code leaves the screen open with submit usable again.
        assertTrue(regist.findViewById(R.id.regist_commit_button).isClickable());
    }
}
