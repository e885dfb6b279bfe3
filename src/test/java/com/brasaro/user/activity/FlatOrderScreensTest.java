/*
 * Exercises the flat screens for a signed-in user's own data against the stub server: orders and
 * their status tabs, order detail and cancelling its codes, card bag, contacts, favourites and
 * feedback. Sign-in is a token written into ACache. Switching to the second account's token
 * mid-test makes later requests act for that account, which is how refusals are produced. Tab
 * lists are counted through the fragment manager, rows are bound by a forced layout, and the
 * stub's /__state JSON confirms what a request changed.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.fragment.FavgoodFragment_;
import com.brasaro.user.fragment.FavorgFragment_;
import com.brasaro.user.fragment.FavteaFragment_;
import com.brasaro.user.fragment.MyOrdersAllFragment_;
import com.brasaro.user.fragment.MyOrdersCFragment_;
import com.brasaro.user.fragment.MyOrdersFFragment_;
import com.brasaro.user.fragment.MyOrdersQFragment_;
import com.brasaro.user.util.ACache;

import org.json.JSONObject;
import org.junit.Before;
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

import static com.brasaro.user.TestServer.open;
import static com.brasaro.user.TestServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older (flat) screens of the user's own things: orders, order detail and cancel, card bag, contacts, favourites, feedback. */
@RunWith(RobolectricTestRunner.class)
public class FlatOrderScreensTest {

    /**
     * Application-wide cache holding the token; cleared in setUp so no test inherits another's
     * sign-in.
     */
    private ACache cache;

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Before
    public void setUp() {
        cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.clear();
    }

    private void signIn(String token) {
        // Only the token is stored, and each later request of a screen goes out as that account.
        cache.put("token", token);
    }

    private static int rows(Activity screen, Class<?> tab, int listId) {
        // Counts the rows of the first matching fragment whose view exists. It returns -1 while
        // none exists, so waitFor keeps polling instead of failing.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                return ((RecyclerView) f.getView().findViewById(listId)).getAdapter().getItemCount();
            }
        }
        return -1;
    }

    private static View row(RecyclerView list, int position) {
        // Forces a measure and layout at 1080 by 4000 px so rows are bound. A row outside that
        // height has no view holder and throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static JSONObject order(String id) throws Exception {
        try (InputStream in = new URL(TestServer.start() + "/__state").openStream()) {
            JSONObject state = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // Searches the stub's orders by order_id and returns null if the order is absent, so a
            // following getInt would throw.
            for (int i = 0; i < state.getJSONArray("orders").length(); i++) {
                if (state.getJSONArray("orders").getJSONObject(i).getString("order_id").equals(id)) {
                    return state.getJSONArray("orders").getJSONObject(i);
                }
            }
        }
        return null;
    }

    @Test
    public void ordersShowTheCountsAndEachStatusTab() {
        signIn("tok-a-1001");
        Intent intent = new Intent();
        // With tag_back set to false, the back arrow is expected to start the main screen, as
        // checked at the end.
        intent.putExtra("tag_back", false);
        MyOrdersActivity_ orders = open(MyOrdersActivity_.class, intent);
        // Waits for the pager adapter before its titles are read.
        assertTrue(TestServer.waitFor(() -> orders.pager.getAdapter() != null));
        // Each title ends with its count in parentheses, e.g. (3) on the second tab, matching the
        // rows expected there below.
        assertTrue(orders.pager.getAdapter().getPageTitle(1).toString().endsWith("(3)"));
        assertTrue(orders.pager.getAdapter().getPageTitle(2).toString().endsWith("(2)"));
        assertTrue(orders.pager.getAdapter().getPageTitle(3).toString().endsWith("(1)"));
        Class<?>[] tabs = {MyOrdersAllFragment_.class, MyOrdersQFragment_.class, MyOrdersFFragment_.class,
                MyOrdersCFragment_.class};
        // Rows per tab: all eight orders first, then one count per status.
        int[] expected = {8, 3, 2, 1};
        for (int i = 0; i < tabs.length; i++) {
            Class<?> tab = tabs[i];
            int n = expected[i];
            assertTrue(tab.getSimpleName(), TestServer.waitFor(() -> rows(orders, tab, R.id.myorders_list_recyclerView) == n));
        }

        ViewGroup toolbar = (ViewGroup) orders.findViewById(R.id.myorders_toolbar);
        // Clicks every ImageButton in the toolbar, the navigation arrow among them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick(); // the back arrow
            }
        }
        started(orders, MainActivity_.class);
    }

    @Test
    public void orderDetailLeadsToTheCancelOfItsCodes() throws Exception {
        signIn("tok-a-1001");
        Intent intent = new Intent();
        intent.putExtra("order_id", "7004");
        MyOrdersDetailActivity_ detail = open(MyOrdersDetailActivity_.class, intent);
        assertTrue(TestServer.waitFor(() -> "待使用".equals(detail.detail_status.getText().toString())));
        assertEquals("合唱团暑期班", detail.detail_goodsname.getText().toString());
        // The first child of the code grid shows the order's first code.
        assertEquals("427155900955", ((TextView) detail.code_gl.getChildAt(0)).getText().toString());
        assertEquals("取消订单", detail.detail_optbtn.getText().toString());

        detail.findViewById(R.id.detail_nextbtn).performClick();
        // Opened with the detail's own intent, unlike the next test, which leaves the detail extra
        // empty.
        MyOrdersCancelActivity_ cancel = open(MyOrdersCancelActivity_.class, started(detail, MyOrdersCancelActivity_.class));
        assertEquals(1, cancel.code_ll.getChildCount());
        ((CheckBox) cancel.code_ll.getChildAt(0)).setChecked(false);
        cancel.findViewById(R.id.detail_nextbtn).performClick();
        assertEquals("请至少选择一个确认码", ShadowToast.getTextOfLatestToast());

        ((CheckBox) cancel.code_ll.getChildAt(0)).setChecked(true);
        cancel.findViewById(R.id.detail_nextbtn).performClick();
        assertTrue(TestServer.waitFor(cancel::isFinishing));
        assertEquals("确认码取消成功", ShadowToast.getTextOfLatestToast());
        // After the cancel, the stub holds status 3 and the cancel reason the screen sent.
        assertEquals(3, order("7004").getInt("status"));
        assertEquals("预约不上", order("7004").getString("cancel_reason"));
    }

    @Test
    public void cancelWithoutAPassedDetailFetchesItAndShowsTheServersRefusal() throws Exception {
        signIn("tok-a-1001");
        Intent intent = new Intent();
        intent.putExtra("order_id", "7003");
        // An empty orderdetail makes the screen fetch the order itself; its two codes appearing
        // shows the fetch arrived.
        intent.putExtra("orderdetail", "");
        MyOrdersCancelActivity_ cancel = open(MyOrdersCancelActivity_.class, intent);
        assertTrue(TestServer.waitFor(() -> cancel.code_ll.getChildCount() == 2));
        // Switching to the second account before submitting: the stub refuses, the screen stays
        // open and the order keeps status 1.
        signIn("tok-b-1002");
        cancel.findViewById(R.id.detail_nextbtn).performClick();
        assertTrue(TestServer.toasted("订单不存在"));
        assertFalse(cancel.isFinishing());
        assertEquals(1, order("7003").getInt("status"));
    }

    @Test
    public void commentNowOnAnOrderShowsTheNoticeOfTheOrdersScreenBeneath() {
        signIn("tok-a-1001");
        // Opened first so the orders screen lies beneath the detail.
        MyOrdersActivity_ orders = open(MyOrdersActivity_.class, new Intent());
        Intent intent = new Intent();
        intent.putExtra("order_id", "7005");
        MyOrdersDetailActivity_ detail = open(MyOrdersDetailActivity_.class, intent);
        assertTrue(TestServer.waitFor(() -> "立即评价".equals(detail.detail_optbtn.getText().toString())));
        detail.findViewById(R.id.detail_nextbtn).performClick();
        assertTrue(TestServer.toasted("该课程暂不支持线上购买，请联系机构报名。"));
        assertFalse(orders.isFinishing());
    }

    @Test
    public void cardbagListsTheLiveCardsAndOpensOne() {
        signIn("tok-a-1001");
        CardbagActivity_ cards = open(CardbagActivity_.class, new Intent());
        // The first account has three live cards in the seed.
        assertTrue(TestServer.waitFor(() -> cards.activity_cardbag_list.getAdapter().getItemCount() == 3));
        row(cards.activity_cardbag_list, 0).findViewById(R.id.me_cardbag_order).performClick();
        started(cards, com.brasaro.user.activity.myinfo.MyCardbagDetailsActivity_.class);

        // The second account has no cards, so the list stays empty and a toast is shown.
        signIn("tok-b-1002");
        CardbagActivity_ none = open(CardbagActivity_.class, new Intent());
        assertTrue(TestServer.toasted("暂无卡券"));
        assertEquals(0, none.activity_cardbag_list.getAdapter().getItemCount());
        none.swipe_container.autoRefresh(); // pulled down: the same refusal closes the header too
        assertTrue(none.swipe_container.isRefreshing());
        // Cleared so the wait below sees only the toast from the refresh.
        ShadowToast.reset();
        // frames moves the shadow clock on, so the header's scroller can run until the header
        // closes.
        assertTrue(TestServer.frames(() -> "暂无卡券".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(TestServer.frames(() -> !none.swipe_container.isRefreshing()));
    }

    @Test
    public void contactsListAndAddOneThroughTheDialog() {
        signIn("tok-a-1001");
        ContactActivity_ contacts = open(ContactActivity_.class, new Intent());
        RecyclerView list = contacts.activity_contact_list;
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2));

        contacts.findViewById(R.id.getnextbutton).performClick();
        // The add button opens a dialog, which is the latest one shown.
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editText1)).setText("赵老师");
        ((EditText) add.findViewById(R.id.editText2)).setText("1371111");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 7-digit phone is refused after one idle, with no request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

        contacts.findViewById(R.id.getnextbutton).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.editText1)).setText("赵老师");
        ((EditText) again.findViewById(R.id.editText2)).setText("13711112222");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The valid contact is sent, and the list reloads to three rows with the new one last.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3));
        assertEquals("赵老师", ((TextView) row(list, 2).findViewById(R.id.me_contact_name)).getText().toString());
    }

    @Test
    public void favouritesShowGoodsTeachersAndOrgsInTheirTabs() {
        signIn("tok-a-1001");
        FavoritesActivity_ favs = open(FavoritesActivity_.class, new Intent());
        for (Class<?> tab : new Class<?>[] {FavgoodFragment_.class, FavteaFragment_.class, FavorgFragment_.class}) {
            // Each favourite tab shows two items of its own kind.
            assertTrue(tab.getSimpleName(), TestServer.waitFor(() -> rows(favs, tab, R.id.favorite_list_recyclerView) == 2));
        }
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        FeedbackActivity_ feedback = open(FeedbackActivity_.class, new Intent());
        // An empty form is refused with a toast.
        feedback.findViewById(R.id.me_feedback_ok_btn).performClick();
        assertTrue(TestServer.toasted("请输入反馈内容"));

        feedback.content.setText("希望增加周末课程");
        feedback.tel.setText("13800000001");
        for (int send = 0; send < 2; send++) { // each send: one toast, one main screen
            int toasts = ShadowToast.shownToastCount();
            feedback.findViewById(R.id.me_feedback_ok_btn).performClick();
            // Waits for a new toast, then settles so that any second toast would have shown by
            // now.
            assertTrue(TestServer.waitFor(() -> ShadowToast.shownToastCount() > toasts));
            TestServer.settle();
            // Exactly one toast per send.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
            started(feedback, MainActivity_.class);
            // Exactly one start per send: a second pending intent would be a duplicate.
            assertNull(shadowOf(feedback).getNextStartedActivity());
        }
    }
}
