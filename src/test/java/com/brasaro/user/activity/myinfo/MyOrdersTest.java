/*
 * Tests the orders list, the order detail and the code-cancelling screen against the local test
 * server, with one user signed in by signIn before each case. Helpers read the server's raw state
 * and call its API directly, so a test can change an order behind the app's back and then check
 * how the screen catches up; for example, an order is cancelled while its payment screen is open.
 * tab finds the list fragment for an isstatus value and lays it out in a window only 400 high, so
 * scrolling can drive paging. Payment results are fed back by building PayActivity from the
 * recorded intent and passing its result to receiveResult.
 */
package com.brasaro.user.activity.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.good.CommentEditActivity_;
import com.brasaro.user.adapter.OrderFragmentViewPagerAdapter;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersRefreshDataEvent;
import com.brasaro.user.fragment.MyOrdersAllFragment_;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.brasaro.user.TestServer.open;
import static com.brasaro.user.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: tabs with counts and paging, paying, an order's detail, cancelling an unpaid order or codes. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    /**
     * Shared with emptyListsForAUserWithoutOrders, which overwrites the token after signIn has
     * run.
     */
    private ACache cache;

    @Rule
    public final TestRule server = TestServer.eachTest();

    /**
     * Runs before each test, so every case starts as this user unless it changes the cache itself.
     */
    @Before
    public void signIn() {
        cache = ACache.get(BrasaroApplication.getInstance());
        cache.put("token", "tok-a-1001");
        cache.put("tel", "13800000001");
    }

    /**
     * Reads the whole reply as one token through the \A delimiter and parses it; an empty reply
     * would make Scanner.next throw.
     */
    private static JSONObject api(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(TestServer.start() + pathAndQuery).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * Finds the order with this id in the server's state, or returns null when there is none; used
     * to check what cancelling stored.
     */
    private static JSONObject order(int id) throws Exception {
        JSONArray orders = api("/__state").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getInt("order_id") == id) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    /** The list of the tab with this status, laid out in a short window. */
    private static RecyclerView tab(MyOrdersActivity_ orders, String status) {
        // Only attached fragments are searched, so the result is null until that tab's fragment
        // exists.
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyOrdersAllFragment_ && status.equals(f.getArguments().getString("isstatus"))) {
                RecyclerView list = ((MyOrdersAllFragment_) f).myorders_list_recyclerView;
                // The 400-pixel height gives views to only the first few rows, so scrolling can
                // reach the end of the list and load the next page.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 400);
                return list;
            }
        }
        return null;
    }

    private static int rows(MyOrdersActivity_ orders, String status) {
        RecyclerView list = tab(orders, status);
        // -1 marks a tab that does not exist yet, so waitFor conditions stay false instead of
        // throwing.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Expects the list to be laid out already, as tab does; i counts attached child views, not
     * adapter positions.
     */
    private static String rowText(RecyclerView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void tabsWithCountsPagingAndPayFromTheList() throws Exception {
        // Five more unpaid orders bring this user to 13 orders, 7 of them unpaid, which is enough
        // for a second page.
        for (int i = 0; i < 5; i++) {
            api("/api/order/create?token=tok-a-1001&goodid=101&sell=0&num=1");
        }
        MyOrdersActivity_ orders = open(MyOrdersActivity_.class, new Intent());
        // The all tab's first page stops at 10 of the 13 orders, while tab 2 holds two rows.
        assertTrue(TestServer.waitFor(() -> rows(orders, "0") == 10 && rows(orders, "2") == 2));
        OrderFragmentViewPagerAdapter tabs = (OrderFragmentViewPagerAdapter) orders.pager.getAdapter();
        // getnumber returns the count in brackets, and it is appended to the title, so 7 unpaid
        // orders give the expected string.
        assertEquals("待付款(7)", tabs.getPageTitle(1) + tabs.getnumber(1));
        assertEquals("待使用(3)", tabs.getPageTitle(2) + tabs.getnumber(2));
        // Tab 4 lists every unpaid order, and its 7 rows match the count in the title.
        assertEquals(7, rows(orders, "4"));

        // scrolled to the end, the next page is appended
        RecyclerView all = tab(orders, "0");
        // fling, a large scrollBy and stopScroll together bring the list to its bottom, which
        // loads the next page: 10 plus 3 gives 13.
        all.fling(0, 8000);
        all.scrollBy(0, 100000);
        all.stopScroll();
        assertTrue(TestServer.waitFor(() -> rows(orders, "0") == 13));

        // pay the newest unpaid order from its row; meanwhile the order is cancelled elsewhere
        RecyclerView unpaid = tab(orders, "4");
        assertEquals("立即支付", rowText(unpaid, 0, R.id.myorders_optbtn));
        // The row's pay button starts PayActivity with a bill; its order_no is then passed as
        // order_id to cancel that same order on the server.
        unpaid.getChildAt(0).findViewById(R.id.myorders_optbtn).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        api("/api/order/cancel?token=tok-a-1001&order_id=" + new JSONObject(pay.getStringExtra("bill")).getString("order_no"));
        // The payment activity is built from the recorded intent, and its result code and intent
        // are handed back to the orders screen through receiveResult.
        PayActivity payment = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        shadowOf(orders).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        // The unpaid list reloads from the server and the cancelled order drops out: 7 minus 1
        // leaves 6.
        assertTrue(TestServer.waitFor(() -> rows(orders, "4") == 6));
    }

    @Test
    public void emptyListsForAUserWithoutOrders() {
        // Overwriting the token after signIn switches to a user with no orders.
        cache.put("token", "tok-b-1002");
        MyOrdersActivity_ orders = open(MyOrdersActivity_.class, new Intent());
        // The empty state is checked through the list's background, which is set once the empty
        // reply arrives.
        assertTrue(TestServer.waitFor(() -> rows(orders, "0") == 0 && tab(orders, "0").getBackground() != null));
        OrderFragmentViewPagerAdapter tabs = (OrderFragmentViewPagerAdapter) orders.pager.getAdapter();
        // An empty tab still shows its count, as (0).
        assertEquals("(0)", tabs.getnumber(1));
    }

    @Test
    public void payFromTheDetailReloadsIt() throws Exception {
        // Order 7001 is unpaid in the server's data, so the detail offers the pay button.
        MyOrdersDetailActivity_ detail = open(MyOrdersDetailActivity_.class, new Intent().putExtra("order_id", "7001"));
        assertTrue(TestServer.waitFor(() -> text(detail, R.id.detail_status).equals("待付款")));
        assertEquals("立即支付", text(detail, R.id.detail_optbtn));
        detail.findViewById(R.id.detail_optbtn).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(1990, new JSONObject(pay.getStringExtra("bill")).get("amount")); // 19.9 in cents
        // The order is cancelled on the server while payment is open, so the reload that follows
        // the result must show the cancelled status.
        api("/api/order/cancel?token=tok-a-1001&order_id=7001");
        PayActivity payment = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        shadowOf(detail).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertTrue(TestServer.waitFor(() -> text(detail, R.id.detail_status).equals("已取消")));
    }

    @Test
    public void orderWithAShortPhoneShowsItsDetail() throws Exception {
        // The order is created with an 8-digit contact number. The detail must still load and show
        // that number as stored.
        String id = api("/api/order/create?token=tok-a-1001&goodid=101&sell=0&num=1&address_tel=88886666")
                .getJSONObject("data").getJSONObject("orders").getString("order_id");
        MyOrdersDetailActivity_ detail = open(MyOrdersDetailActivity_.class, new Intent().putExtra("order_id", id));
        assertTrue(TestServer.waitFor(() -> text(detail, R.id.detail_status).equals("待付款")));
        assertEquals("88886666", text(detail, R.id.detail_tel));
    }

    @Test
    public void cancelAnUnpaidOrder() throws Exception {
        MyOrdersDetailActivity_ detail = open(MyOrdersDetailActivity_.class, new Intent().putExtra("order_id", "7002"));
        assertTrue(TestServer.waitFor(() -> text(detail, R.id.detail_status).equals("待付款")));
        // For this unpaid order the cancel button is visible. Its tap opens a dialog, and that
        // dialog's sure button sends the cancel.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel_optbtn).getVisibility());
        detail.findViewById(R.id.cancel_optbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(TestServer.toasted("订单取消成功"));
        // After the success toast the detail starts the orders list, and the server now holds
        // status 3 for the order.
        assertEquals(MyOrdersActivity_.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, order(7002).getInt("status"));
    }

    @Test
    public void commentOnAFinishedOrder() {
        MyOrdersDetailActivity_ detail = open(MyOrdersDetailActivity_.class, new Intent().putExtra("order_id", "7005"));
        // Order 7005 is finished, so the detail's main button offers the comment action; the wait
        // also covers the load.
        assertTrue(TestServer.waitFor(() -> text(detail, R.id.detail_optbtn).equals("立即评价")));
        detail.findViewById(R.id.detail_optbtn).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentEditActivity_.class.getName(), next.getComponent().getClassName());
        // The order id and the price travel inside a bundle extra named bundle; for this order the
        // price is a text label, not a number.
        Bundle b = next.getBundleExtra("bundle");
        assertEquals("7005", b.getString("order_id"));
        assertEquals("免费", b.getString("price"));
    }

    @Test
    public void cancelScreenFetchingItsOrderIgnoresAnEarlyNext() {
        // Only create has run when next is tapped, so the tap comes before the order has been
        // fetched.
        ActivityController<MyOrdersCancelActivity_> c = TestServer.track(Robolectric.buildActivity(MyOrdersCancelActivity_.class,
                new Intent().putExtra("orderdetail", "").putExtra("order_id", "7003")).create());
        c.get().findViewById(R.id.next).performClick(); // before the order has come
        c.start().resume().visible();
        // Once started and resumed, the screen still shows both of the order's codes under
        // code_ll, so the early tap did not stop the load.
        assertTrue(TestServer.waitFor(() -> ((LinearLayout) c.get().findViewById(R.id.code_ll)).getChildCount() == 2));
    }

    @Test
    public void detailTapsBeforeTheOrderHasComeDoNothing() {
        // Only create is run, so the three taps happen with no order loaded and must start
        // nothing.
        MyOrdersDetailActivity_ d = TestServer.track(Robolectric.buildActivity(MyOrdersDetailActivity_.class,
                new Intent().putExtra("order_id", "7003")).create()).get();
        for (int id : new int[] {R.id.detail_optbtn, R.id.cancel_optbtn, R.id.detail_goodsname}) {
            d.findViewById(id).performClick();
        }
        assertEquals(null, shadowOf(d).getNextStartedActivity());
        TestServer.settle(); // its reply comes to this screen, not to the next test's
    }

    @Test
    public void cancelCodesWithAReason() throws Exception {
        MyOrdersDetailActivity_ detail = open(MyOrdersDetailActivity_.class, new Intent().putExtra("order_id", "7003"));
        // Order 7003 has codes still to use, so the main button offers the refund request.
        assertTrue(TestServer.waitFor(() -> text(detail, R.id.detail_optbtn).equals("申请退款")));
        EventCenter.getInstance().post(new MyOrdersRefreshDataEvent()); // as a payment elsewhere does
        // settle lets the refresh triggered by the event finish; the code grid must still hold 2
        // views, not a repeated set.
        TestServer.settle();
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.code_gl)).getChildCount());
        detail.findViewById(R.id.detail_optbtn).performClick();
        // The cancel screen is opened from the detail's recorded intent, so it gets its order
        // through that intent's extras.
        MyOrdersCancelActivity_ cancel = open(MyOrdersCancelActivity_.class, shadowOf(detail).getNextStartedActivity());
        LinearLayout codes = (LinearLayout) cancel.findViewById(R.id.code_ll);
        assertEquals(2, codes.getChildCount());
        ((CheckBox) codes.getChildAt(0)).setChecked(false);
        ((CheckBox) codes.getChildAt(1)).setChecked(false);
        cancel.findViewById(R.id.next).performClick();
        // With no box checked, the screen refuses on the device, so the latest toast is read
        // without waiting.
        assertEquals("请至少选择一个确认码", ShadowToast.getTextOfLatestToast());

        ((CheckBox) codes.getChildAt(1)).setChecked(true);
        // Only the second code is checked, so only that code is sent for cancelling.
        cancel.findViewById(R.id.next).performClick();
        assertTrue(TestServer.toasted("确认码取消成功"));
        assertEquals(MyOrdersActivity_.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());
        JSONObject o = order(7003);
        // The server marks the cancelled code with state 2 and leaves the unchecked one at 0. No
        // reason is picked in this test, yet this reason is stored, because it is what the screen
        // sent.
        assertEquals(0, o.getJSONArray("codes").getJSONObject(0).getInt("state"));
        assertEquals(2, o.getJSONArray("codes").getJSONObject(1).getInt("state"));
        assertEquals("预约不上", o.getString("cancel_reason"));
    }
}
