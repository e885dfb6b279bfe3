/*
 * Tests tipping an article from start to payment. open() starts GiveMoneyActivity_ with an article
 * title and waits until its openid is filled. Each test then picks an amount, and pay() takes over
 * from there. pay() catches the payment activity the screen starts for a result and builds it with
 * an outcome chosen beforehand. It then hands that activity's result back to the screen and
 * returns the bill the screen sent. Amounts in the bill are in cents: the 5 button gives 500 and
 * an own amount of 20 gives 2000. The tip orders the server stored are read through
 * EduDetailTest.state.
 */
package com.brasaro.user.activity.art;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.pingplusplus.libone.PayActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tipping an article: WeChat sign-in, a fixed or own amount, the tip order, payment. */
@RunWith(RobolectricTestRunner.class)
public class GiveMoneyTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    private static GiveMoneyActivity_ open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GiveMoneyActivity_.class)
                .putExtra("article_detail_name", "如何培养孩子的'专注力'");
        GiveMoneyActivity_ a = Robolectric.buildActivity(GiveMoneyActivity_.class, i).setup().get();
        // openid is filled by an asynchronous reply; waiting here makes every later tap happen
        // after it is set.
        assertTrue(TestServer.waitFor(() -> "wechat_user_1".equals(a.openid)));
        return a;
    }

    /** Waits for the payment screen, lets the Ping++ stand-in answer and hands its answer back; returns the bill. */
    private static JSONObject pay(Activity a, boolean paid) throws Exception {
        ShadowActivity s = shadowOf(a);
        // The payment screen is started only after the tip order reply, so the test polls with
        // peek, which leaves the intent in place for the get below.
        assertTrue(TestServer.waitFor(() -> s.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult pay = s.getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        // The outcome is set before create, so the built activity reports it through its result
        // code and result intent.
        PayActivity.setNextPaid(paid);
        PayActivity p = Robolectric.buildActivity(PayActivity.class, pay.intent).create().get();
        // receiveResult delivers that pair to the screen's result handler, as the framework does
        // when the payment activity returns.
        s.receiveResult(pay.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return new JSONObject(pay.intent.getStringExtra("bill"));
    }

    @Test
    public void fixedTipPaid() throws Exception {
        GiveMoneyActivity_ a = open();
        a.findViewById(R.id.money_5).performClick();
        JSONObject bill = pay(a, true);
        // 5 yuan is 500.0 cents; a delta of 0 demands the exact value.
        assertEquals(500.0, bill.getDouble("amount"), 0);
        assertEquals("商品 如何培养孩子的'专注力'", bill.getJSONArray("display").getJSONObject(0).getString("name"));
        assertEquals(EduDetailTest.state("tips").getJSONObject(0).getString("order_no"), bill.getString("order_no"));
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void ownAmountTooSmallThenUnpaid() throws Exception {
        GiveMoneyActivity_ a = open();
        a.findViewById(R.id.money_other).performClick();
        // The amount popup is kept in the screen's field pw, read by reflection to reach its
        // content view.
        View pop = ((PopupWindow) ReflectionHelpers.getField(a, "pw")).getContentView();
        EditText amount = pop.findViewById(R.id.item_money_other);
        amount.setText("0");
        pop.findViewById(R.id.btn_dashang).performClick();
        assertEquals("输入的金额不能小于1分！", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts means the next check proves that the empty input raised the message
        // itself, rather than finding the one left from "0".
        ShadowToast.reset();
        amount.setText("");
        pop.findViewById(R.id.btn_dashang).performClick();
        assertEquals("输入的金额不能小于1分！", ShadowToast.getTextOfLatestToast());
        // Neither refused amount reached the server: no tip order was stored.
        assertEquals(0, EduDetailTest.state("tips").length());

        amount.setText("20");
        pop.findViewById(R.id.btn_dashang).performClick();
        JSONObject bill = pay(a, false);
        assertEquals(2000.0, bill.getDouble("amount"), 0);
        // An unpaid result shows no success toast.
        assertNotEquals("打赏成功", ShadowToast.getTextOfLatestToast());
    }
}
