/*
 * Opens MainActivity_ on each bottom tab and checks the lists each fragment fills from the
 * per-test server, its entries into other screens, and how it behaves signed in and signed out.
 * tab() builds a fresh main screen, clicks a tab, and polls the fragment tree until a fragment of
 * the wanted type has a view. filled() then polls until a RecyclerView holds an exact item count.
 * Screens opened next are read from main's started intents, so nextStarted() only sees the latest
 * main screen. Sign-in is simulated by writing token and tel to ACache before a tab is built.
 */
package com.brasaro.user.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.activity.good.GoodsDetailActivity_;
import com.brasaro.user.activity.myinfo.MyOrdersActivity_;
import com.brasaro.user.activity.video.VideoDetailListActivity_;
import com.brasaro.user.adapter.GoodsDataListAdapter;
import com.brasaro.user.util.ACache;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The six tabs of the main screen, each showing its data from the server stand-in, and their entries. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Set by tab(), and each call replaces it, so shadowOf(main) always refers to the most
     * recently opened main screen.
     */
    private MainActivity_ main;

    @Rule
    public final TestRule server = TestServer.eachTest();

    private void signIn() {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // This token is answered as user 1001, the user favourite() looks for in the server state.
        cache.put("token", "tok-a-1001");
        cache.put("tel", "13800000001");
    }

    /** Opens the main screen on one tab and returns that tab's fragment once its view is up. */
    private Fragment tab(int tabId, Class<?> type) {
        // A new activity on each call, so a screen opened after signIn() reads the new cache
        // values when it loads.
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(tabId).performClick();
        // A one-element array, because the lambda can only capture effectively final locals.
        Fragment[] found = new Fragment[1];
        assertTrue(TestServer.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Child fragments are read only once the parent has a view, since nested tabs such
                // as the message pages live in a parent's child manager.
                for (Fragment c : f.getView() == null ? new ArrayList<Fragment>() : f.getChildFragmentManager().getFragments()) {
                    // Keeps the last match; a match whose view is not yet created is skipped so
                    // the caller can use getView() right away.
                    found[0] = type.isInstance(c) && c.getView() != null ? c : found[0];
                }
                found[0] = type.isInstance(f) && f.getView() != null ? f : found[0];
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private static RecyclerView filled(View root, int id, int count) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        // Requires both the exact count and laid-out children, so getChildAt works right after.
        // For example, home expects 16, which is 14 goods plus a header row and a footer row.
        assertTrue(TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getChildCount() > 0));
        return list;
    }

    private static String names(RecyclerView list) {
        GoodsDataListAdapter goods = (GoodsDataListAdapter) list.getAdapter();
        StringBuilder b = new StringBuilder();
        // Stops one short of getItemCount, leaving out the trailing row, so a count of 3 yields
        // two names.
        for (int i = 0; i < goods.getItemCount() - 1; i++) {
            b.append(i > 0 ? "," : "").append(goods.getItem(i).optString("name"));
        }
        return b.toString();
    }

    /**
     * Walks the views depth first and joins every TextView's text with a trailing bar, so
     * contains() can check a row's content without knowing its layout.
     */
    private static String texts(View row) {
        StringBuilder b = new StringBuilder();
        if (row instanceof TextView) {
            b.append(((TextView) row).getText()).append('|');
        } else if (row instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
                b.append(texts(((android.view.ViewGroup) row).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private String nextStarted() {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Pops the next started intent, returning null rather than throwing when nothing was
        // started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeShowsHotGoodsAndOpensOne() {
        View home = tab(R.id.tab_main, MainFragment.class).getView();
        // 14 goods on one page of 15, the most popular first, between the header and the footer row
        RecyclerView goods = filled(home, R.id.goods_data_recyclerView, 16);
        // Index 1 skips the header row at index 0.
        View first = goods.getChildAt(1);
        assertTrue(texts(first), texts(first).contains("山区儿童图书众筹"));
        first.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity_.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the goods id as a string extra.
        assertEquals("110", detail.getStringExtra("good_id"));
        // the heart asks a signed-out user to log in
        first.findViewById(R.id.favorite).performClick();
        assertEquals(LoginActivity_.class.getName(), nextStarted());
    }

    @Test
    public void homeHeartKeepsItsStateAcrossReloads() throws Exception {
        signIn();
        View row = filled(tab(R.id.tab_main, MainFragment.class).getView(), R.id.goods_data_recyclerView, 16).getChildAt(1);
        row.findViewById(R.id.favorite).performClick();
        // Checked against the server's own state rather than the UI, since the heart's look is
        // never asserted.
        assertTrue(TestServer.waitFor(() -> favourite("110")));
        // the app comes back: the home list is loaded again, and a second tap takes the favourite back
        row = filled(tab(R.id.tab_main, MainFragment.class).getView(), R.id.goods_data_recyclerView, 16).getChildAt(1);
        // This tap only takes the favourite back if the reloaded row reflects the server-side
        // state.
        row.findViewById(R.id.favorite).performClick();
        assertTrue(TestServer.waitFor(() -> !favourite("110")));
        // The local per-goods key ends empty after the favourite is taken back.
        assertEquals("", ACache.get(RuntimeEnvironment.getApplication()).getAsString("110fav"));
    }

    private static boolean favourite(String goodId) {
        // Reads the whole /__state body as one token through the \A delimiter, then parses its
        // favs array.
        try (java.io.InputStream in = new java.net.URL(TestServer.start() + "/__state").openStream()) {
            String state = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
            org.json.JSONArray favs = new org.json.JSONObject(state).getJSONArray("favs");
            for (int i = 0; i < favs.length(); i++) {
                org.json.JSONObject f = favs.getJSONObject(i);
                // A favourite counts only when it is for user 1001, of type "1", and for the given
                // goods id.
                if (f.optInt("user") == 1001 && "1".equals(f.optString("type")) && goodId.equals(f.optString("target"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Wraps any I/O or JSON failure so the waitFor lambdas can call this without a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void learnAndPlayShowTheirTopListsAndRefresh() {
        View learn = tab(R.id.tab_learn, LearnFragment.class).getView();
        // Learn shows two items plus one trailing row, hence the count of 3 with two names.
        RecyclerView list = filled(learn, R.id.goods_data_recyclerView, 3);
        assertEquals("少儿创意美术课,少儿钢琴启蒙", names(list));
        assertNull(learn.findViewById(R.id.action_search)); // the list alone, no search box or filters
        PtrFrameLayout ptr = (PtrFrameLayout) learn.findViewById(R.id.swipe_container);
        pull(ptr);
        // The pull must start a refresh before the reload is awaited.
        assertTrue(ptr.isRefreshing());
        // the header closes once the reloaded list is in
        assertTrue(TestServer.frames(() -> !ptr.isRefreshing()));
        // After the header closes, 3.5 more seconds of clock time are let pass. The count must
        // still be 3, so the refresh replaced the rows rather than appending to them.
        long closed = SystemClock.uptimeMillis() + 3500;
        TestServer.frames(() -> SystemClock.uptimeMillis() > closed);
        assertEquals(3, list.getAdapter().getItemCount());

        RecyclerView plays = filled(tab(R.id.tab_play, PlayFragment.class).getView(), R.id.goods_data_recyclerView, 3);
        assertEquals("亲子游泳体验课,少儿游泳提高班", names(plays));
    }

    @Test
    public void videoShowsCategoriesAndPagesTheLessons() {
        Fragment tab = tab(R.id.tab_video, VideoFragment.class);
        View video = tab.getView();
        ViewPager pager = (ViewPager) video.findViewById(R.id.pager);
        // The category pager has no adapter until the categories reply arrives.
        assertTrue(TestServer.waitFor(() -> pager.getAdapter() != null));
        // Four pages; each carries a category_id argument, "0" for all videos and "1" for
        // painting.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("全部视频", pager.getAdapter().getPageTitle(0));
        assertEquals("绘画", pager.getAdapter().getPageTitle(1));

        // all lessons: 8 on the first page, the other 2 once the list is scrolled to its end
        VideoListFragment all = null;
        VideoListFragment painting = null;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) { // the pages are the tab's own
            if (f instanceof VideoListFragment) {
                String cat = f.getArguments().getString("category_id");
                if ("0".equals(cat)) {
                    all = (VideoListFragment) f;
                } else if ("1".equals(cat)) {
                    painting = (VideoListFragment) f;
                }
            }
        }
        // The painting page loads its own 4 items independently of the all-videos page.
        RecyclerView lessons = filled(all.getView(), R.id.video_list_recyclerView, 8);
        filled(painting.getView(), R.id.video_list_recyclerView, 4);
        scrollEnd(lessons);
        // Reaching the end loads the second page, giving 8 + 2 = 10.
        assertTrue(TestServer.waitFor(() -> lessons.getAdapter().getItemCount() == 10));
        scrollEnd(lessons);
        // A second scroll to the end must not load more, because all 10 lessons are already in.
        assertEquals(10, lessons.getAdapter().getItemCount());

        lessons.scrollToPosition(0);
        // Scrolled back so child 0 is the first lesson again; the wait's result is not asserted.
        TestServer.waitFor(() -> lessons.getChildCount() > 0);
        lessons.getChildAt(0).performClick();
        Intent lesson = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailListActivity_.class.getName(), lesson.getComponent().getClassName());
        // The first lesson opens the lesson detail list, with its id passed as an extra.
        assertEquals("701", lesson.getStringExtra("lesson_id"));
    }

    /** Drags the list down by half the screen and lets go. */
    private static void pull(View ptr) {
        // All events share one downTime, and the event time grows with y. The drag goes from y 50
        // to 400 in 20-pixel steps over about 400 ms, and the release comes at 500 ms.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 400; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Scrolls to the last row and lets the list come to rest, as a fling to the end does. */
    private static void scrollEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        TestServer.waitFor(() -> {
            // Each poll advances the main looper by 50 ms so the smooth-scroll animation can run
            // and come to rest.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        });
    }

    @Test
    public void messagesListAndDeleteOne() {
        // signed out: the reply's message is shown
        tab(R.id.tab_message, TellFragment.class);
        // Signed out, the message tab shows the reply's message as a toast.
        assertTrue(TestServer.toasted("请先登录"));

        signIn();
        View tell = tab(R.id.tab_message, TellFragment.class).getView();
        RecyclerView list = filled(tell, R.id.tell_recyclerView, 3);
        View row = list.getChildAt(0);
        assertTrue(texts(row).contains("系统通知"));
        long t = SystemClock.uptimeMillis();
        // A leftward swipe from x 200 to x 100 within 50 ms reveals the row's delete button.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10, 0));
        View delete = row.findViewById(R.id.me_message_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The tap sends the delete request; the row is gone only once the list is down to 2.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertFalse(texts(list).contains("系统通知"));
    }

    @Test
    public void messageTabRecreatedKeepsOneTellAndOneContactsPage() {
        ActivityController<MainActivity_> screen = TestServer.track(Robolectric.buildActivity(MainActivity_.class).setup());
        screen.get().findViewById(R.id.tab_message).performClick();
        TestServer.settle();
        screen.recreate(); // turned: the system restores the tabs and their pages
        TestServer.settle();
        MessageFragment message = null;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            message = f instanceof MessageFragment ? (MessageFragment) f : message;
        }
        // After the recreate, the message tab must hold exactly two child pages, with none added
        // twice by the restore.
        assertEquals(2, message.getChildFragmentManager().getFragments().size());
        message.mTitleBarView.getTitleRight().performClick(); // the restored contacts page comes up
        TestServer.settle();
        // Index 1 is taken as the contacts page, which the right title button must make visible.
        assertTrue(message.getChildFragmentManager().getFragments().get(1).isVisible());
    }

    @Test
    public void contactsShowTheImFriends() throws Exception {
        boolean[] in = new boolean[1];
        // Logs in to the chat SDK as 1001 and waits on the callback flag. An error leaves the flag
        // false, so the wait fails.
        EMChatManager.getInstance().login("1001", "im1001pw", new EMCallBack() {
            public void onSuccess() {
                in[0] = true;
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(TestServer.waitFor(() -> in[0]));
        // a chat opened with the organisation and a teacher makes them friends
        for (String id : new String[]{"2001", "3001"}) {
            Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", id)).setup();
        }
        MessageFragment message = (MessageFragment) tab(R.id.tab_message, MessageFragment.class);
        message.mTitleBarView.getTitleRight().performClick();
        ListView friends = (ListView) message.getView().findViewById(R.id.contacts_list);
        // Two friends are expected, with the organisation first.
        assertTrue(TestServer.waitFor(() -> friends.getAdapter().getCount() == 2));
        assertEquals("彩虹艺术中心", friends.getAdapter().getItem(0));
        shadowOf(friends).performItemClick(0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2001", chat.getStringExtra("userId"));
        // Logs out so the next test starts without a chat session.
        EMChatManager.getInstance().logout();
    }

    @Test
    public void meSignedOutAsksToLogInAndSignedInShowsTheAccount() {
        View me = tab(R.id.tab_me, MeFragment.class).getView();
        TestServer.settle(); // a signed-out profile request, if the home list's reply came first, is refused
        assertEquals(View.VISIBLE, me.findViewById(R.id.no_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.ok_login).getVisibility());
        me.findViewById(R.id.me_myorders).performClick();
        assertEquals(LoginActivity_.class.getName(), nextStarted());

        signIn();
        me = tab(R.id.tab_me, MeFragment.class).getView();
        TextView tel = (TextView) me.findViewById(R.id.my_tel);
        // The profile shows the number masked, keeping the first three and last four digits.
        boolean shown = TestServer.waitFor(() -> "138****0001".equals(tel.getText().toString()));
        // The assertion message carries the cached token and the latest toast, to tell a lost
        // token apart from a refused request.
        assertTrue("token " + ACache.get(RuntimeEnvironment.getApplication()).getAsString("token") + ", toast "
                + ShadowToast.getTextOfLatestToast(), shown);
        assertEquals(View.VISIBLE, me.findViewById(R.id.ok_login).getVisibility());
        // The order count comes from the profile reply.
        assertEquals("7", ((TextView) me.findViewById(R.id.text_orders)).getText().toString());
        me.findViewById(R.id.me_myorders).performClick();
        assertEquals(MyOrdersActivity_.class.getName(), nextStarted());
    }

    @Test
    public void meWithAStaleTokenFallsBackToSignedOut() {
        // Only a token is cached here, with no tel, and the screen must still fall back to signed
        // out.
        ACache.get(RuntimeEnvironment.getApplication()).put("token", "tok-gone");
        View me = tab(R.id.tab_me, MeFragment.class).getView();
        TestServer.settle();
        assertEquals(View.VISIBLE, me.findViewById(R.id.no_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.ok_login).getVisibility());
        // the stale token is dropped (the home list's reply writes an empty one back if it comes after)
        assertTrue(TextUtils.isEmpty(ACache.get(RuntimeEnvironment.getApplication()).getAsString("token")));
    }
}
