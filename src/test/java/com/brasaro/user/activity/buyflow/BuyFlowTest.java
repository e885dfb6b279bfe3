/*
 * Walks the sign-up chain BuyFlowActivity_, SignupContactActivity_, SignupSureActivity_, then
 * payment or SignupSuccessActivity_. Each screen is opened with the intent the previous one
 * started, so the extras pass along as they do in the app. Before each test the cache holds a
 * token and phone; the guest cases remove the token. What the server stored is read from the
 * orders array of its /__state page. sure() builds the intent the contact screen forwards, so the
 * later screens can be tested alone.
 */
package com.brasaro.user.activity.buyflow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.activity.good.GoodsDetailActivity_;
import com.brasaro.user.activity.myinfo.MyOrdersActivity_;
import com.brasaro.user.util.ACache;
import com.pingplusplus.libone.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.brasaro.user.TestServer.open;
import static com.brasaro.user.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up for a good: sell form, teacher and number, a contact, confirm and save, pay, the success page. */
@RunWith(RobolectricTestRunner.class)
public class BuyFlowTest {

    /**
     * The application's cache; tests change its token between steps to switch between a signed-in
     * user and a guest.
     */
    private ACache cache;

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Before
    public void signIn() {
        // JUnit rules wrap @Before methods, so this runs inside the server rule, before every
        // test.
        cache = ACache.get(BrasaroApplication.getInstance());
        cache.put("token", "tok-a-1001");
        cache.put("tel", "13800000001");
    }

    private static View row(RecyclerView list, int i) {
        // Exact 1080×1920 specs and a layout bind real rows; without them getChildAt returns null.
        // Child index i matches adapter position i only while no row is scrolled off.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    private static JSONObject lastOrder() throws Exception {
        // The "\\A" delimiter makes Scanner return the whole body as one token; the newest order
        // is taken to be the last entry of the array.
        try (InputStream in = new URL(TestServer.start() + "/__state").openStream()) {
            JSONArray orders = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("orders");
            return orders.getJSONObject(orders.length() - 1);
        }
    }

    /**
     * Mirrors the contact screen's output: first sell form, count, teacher id as model, contact
     * name and phone, and goods JSON written with single quotes. submitType alone does not decide
     * free or paid; good 105 with type 1 totals ￥0.
     */
    private static Intent sure(String goodId, int submitType, String num, String model) {
        return new Intent().putExtra("good_id", goodId).putExtra("sell_index", "0").putExtra("num", num)
                .putExtra("model", model).putExtra("submit_type", submitType).putExtra("name", "李小雨")
                .putExtra("tel", "13800000001").putExtra("goods", "{'good_id':'" + goodId + "','name':'课程" + goodId
                        + "','goods_img':['http://127.0.0.1/img/g.png']}");
    }

    @Test
    public void signUpForAPaidGoodAndLeaveItUnpaid() throws Exception {
        // as good.GoodsDetailActivity starts it for good 110: one teacher, payable (submit_type 3)
        Intent start = new Intent().putExtra("good_id", "110").putExtra("submit_type", 3).putExtra("price", "10.00")
                .putExtra("sell_forms", "[{'name':'标准课包','strprice':'￥10','price':'10'},"
                        + "{'name':'半年课包','strprice':'￥50','price':'50'}]")
                .putExtra("buymax", "5").putExtra("goods", "{'good_id':'110','name':'山区儿童图书众筹','goods_img':['x']}");
        BuyFlowActivity_ flow = open(BuyFlowActivity_.class, start);
        // The screen fills its views after its reply, so the name is awaited before the teacher is
        // read.
        assertTrue(TestServer.waitFor(() -> text(flow, R.id.nameTV).equals("山区儿童图书众筹")));
        assertEquals("张海涛", text(flow, R.id.tea_show));
        // One plus tap raises the count from 1 to 2; at the price of 10.00 the total becomes
        // 20.00, and the next screen receives num "2".
        flow.findViewById(R.id.btn_plus).performClick();
        assertEquals("￥ 20.00", text(flow, R.id.totalTV));
        flow.findViewById(R.id.btn_buynext).performClick();
        Intent next = shadowOf(flow).getNextStartedActivity();
        assertEquals("3003", next.getStringExtra("model"));   // the only teacher is sent on
        assertEquals("2", next.getStringExtra("num"));

        // the contact: the default one first, then another chosen by a tap
        SignupContactActivity_ contact = open(SignupContactActivity_.class, next);
        assertTrue(TestServer.waitFor(() -> text(contact, R.id.select_name).equals("李小雨")));
        // Row 1 is the second contact; tapping it replaces the default selection.
        row(contact.signup_contact_list, 1).performClick();
        assertTrue(TestServer.waitFor(() -> text(contact, R.id.select_name).equals("王奶奶")));
        contact.findViewById(R.id.btn_next).performClick();
        next = shadowOf(contact).getNextStartedActivity();
        assertEquals("13700000003", next.getStringExtra("tel"));

        SignupSureActivity_ sure = open(SignupSureActivity_.class, next);
        // ￥20 is the 2 places times the 10.00 price carried in the extras.
        assertTrue(TestServer.waitFor(() -> text(sure, R.id.totalTV).equals("￥20")));
        assertEquals("张海涛", text(sure, R.id.teacherTV));
        sure.findViewById(R.id.btn_next).performClick();
        assertTrue(TestServer.waitFor(() -> shadowOf(sure).peekNextStartedActivity() != null));
        Intent pay = shadowOf(sure).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The payment intent appears only after the save reply, so the stored order can be read at
        // once: status 4, the chosen contact and the teacher's model.
        JSONObject order = lastOrder();
        assertEquals(4, order.getInt("status"));
        assertEquals("王奶奶", order.getString("nickname"));
        assertEquals("3003", order.getString("model"));

        // the payment stand-in answers unpaid: the flow closes and my orders open
        PayActivity payment = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // No paid outcome is set in this test, so the result reads as unpaid. Until it arrives the
        // sure screen stays open; after it, that screen and both earlier ones finish and my orders
        // opens.
        assertFalse(sure.isFinishing());
        shadowOf(sure).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals(MyOrdersActivity_.class.getName(), shadowOf(sure).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sure.isFinishing() && contact.isFinishing() && flow.isFinishing());
    }

    @Test
    public void paidAnswerGoesToMain() {
        SignupSureActivity_ sure = open(SignupSureActivity_.class, sure("101", 1, "1", "3001"));
        assertTrue(TestServer.waitFor(() -> text(sure, R.id.btn_next).equals("确认下单，去支付")));
        sure.findViewById(R.id.btn_next).performClick();
        assertTrue(TestServer.waitFor(() -> shadowOf(sure).peekNextStartedActivity() != null));
        Intent pay = shadowOf(sure).getNextStartedActivity();
        // With a paid outcome the same result leads to the main screen instead of my orders.
        PayActivity.setNextPaid(true);
        PayActivity payment = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        shadowOf(sure).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals(MainActivity_.class.getName(), shadowOf(sure).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeGoodEndsOnTheSuccessPageWithShare() {
        SignupSureActivity_ sure = open(SignupSureActivity_.class, sure("105", 1, "1", "3003"));
        // A zero total swaps the button label and sends the save to the success page instead of
        // payment.
        assertTrue(TestServer.waitFor(() -> text(sure, R.id.totalTV).equals("￥0")));
        assertEquals("确认报名", text(sure, R.id.btn_next));
        sure.findViewById(R.id.btn_next).performClick();
        assertTrue(TestServer.waitFor(() -> shadowOf(sure).peekNextStartedActivity() != null));
        Intent success = shadowOf(sure).getNextStartedActivity();
        assertEquals(SignupSuccessActivity_.class.getName(), success.getComponent().getClassName());
        assertTrue(sure.isFinishing());

        SignupSuccessActivity_ done = open(SignupSuccessActivity_.class, success);
        done.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        done.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity_.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts support AlertDialogs among all dialogs shown in this test, so each refusal adds
     * exactly one.
     */
    private static int alerts() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof AlertDialog ? 1 : 0;
        }
        return n;
    }

    @Test
    public void morePlacesThanRemainAreRefusedOncePerClick() {
        // good 102: 3 places, 2 taken
        SignupSureActivity_ sure = open(SignupSureActivity_.class, sure("102", 1, "2", "3001"));
        // Good 102 has 3 places with 2 taken, so 1 remains and 2 are asked. Each click must add
        // exactly one alert and close its wait dialog, so after click n the count is n.
        for (int click = 1; click <= 2; click++) {
            sure.findViewById(R.id.btn_next).performClick();
            Dialog wait = ShadowDialog.getLatestDialog();
            // The loop variable is copied into a final local so the lambda can capture it.
            final int expected = click;
            assertTrue(TestServer.waitFor(() -> alerts() == expected && !wait.isShowing()));
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestServer.waitFor(() -> shadowOf(sure).peekNextStartedActivity() != null));
        assertEquals(GoodsDetailActivity_.class.getName(), shadowOf(sure).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSaveClosesTheWaitDialog() {
        cache.remove("token");   // the server answers 401
        SignupSureActivity_ sure = open(SignupSureActivity_.class, sure("101", 1, "1", "3001"));
        sure.findViewById(R.id.btn_next).performClick();
        // Right after the click the latest dialog is the wait dialog shown during the save.
        // Without a token the server refuses, and the dialog must still close while the screen
        // stays open.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(TestServer.waitFor(() -> !wait.isShowing()));
        assertFalse(sure.isFinishing());
    }

    @Test
    public void noContactChosenThenOneAdded() {
        cache.remove("token");
        SignupContactActivity_ contact = open(SignupContactActivity_.class, sure("101", 1, "1", "3001"));
        // As a guest the contact list stays empty, so Next shows a toast and starts nothing.
        assertTrue(TestServer.toasted("请先登录"));
        contact.findViewById(R.id.btn_next).performClick();
        assertEquals("请添加联系人", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(contact).peekNextStartedActivity() == null);
        // The guest screen is closed before a signed-in one is opened.
        contact.finish();

        cache.put("token", "tok-a-1001");
        SignupContactActivity_ again = open(SignupContactActivity_.class, sure("101", 1, "1", "3001"));
        assertTrue(TestServer.waitFor(() -> text(again, R.id.select_name).equals("李小雨")));
        again.findViewById(R.id.action_add_contact_btn).performClick();
        // The add-contact form is a popup window, found as the latest one through the
        // application's shadow.
        View form = shadowOf(BrasaroApplication.getInstance()).getLatestPopupWindow().getContentView();
        ((EditText) form.findViewById(R.id.editText1)).setText("赵老师");
        ((EditText) form.findViewById(R.id.editText2)).setText("1360000");
        form.findViewById(R.id.contact_ok).performClick();
        // A 7-digit number is refused; the 11-digit one below is accepted, added and selected.
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editText2)).setText("13600000009");
        form.findViewById(R.id.contact_ok).performClick();
        assertTrue(TestServer.waitFor(() -> text(again, R.id.select_name).equals("赵老师")));
        again.findViewById(R.id.btn_next).performClick();
        assertEquals("13600000009", shadowOf(again).getNextStartedActivity().getStringExtra("tel"));
    }
}
