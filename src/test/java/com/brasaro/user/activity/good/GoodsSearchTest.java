/*
 * Robolectric tests that drive the goods search screen and the goods result screen against the
 * data served under the TestServer rule. Server replies and the pull-to-refresh header arrive as
 * tasks on the main looper. `waitFor` and `look` make those tasks run by draining the shadow
 * looper while moving the shadow clock forward. The tests then check adapter counts, row texts,
 * view visibility and the intents that were started. Every result list ends in a footer row, so
 * each expected count is one more than the number of goods. `waitFor` and `row` are package-static
 * so other tests in this package can reuse them.
 */
package com.brasaro.user.activity.good;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.event.AllCatsDataEvent;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.EventCenterTest;
import com.brasaro.user.event.GoodsListDataEvent;
import com.brasaro.user.event.SearchZoneDataEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (words, history, hot keywords) and its results with category, sort and area filters, paging and refresh. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSearchTest {

    /**
     * Every expectation below, such as keyword counts, goods names and page sizes, depends on the
     * data served under this per-test rule.
     */
    @Rule
    public final TestRule server = TestServer.eachTest();

    /**
     * Runs the main looper a task at a time while the clock moves a frame at a time, until the condition holds
     * (10 s at most): the pull-to-refresh header re-posts itself until its animation time is up.
     */
    static boolean waitFor(BooleanSupplier cond) {
        // The limit is read from System.currentTimeMillis, which is separate from the
        // ShadowSystemClock moved below. Moving the shadow clock does not use up the 10 s; only
        // real time, mostly the short sleeps, does.
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            // At most 500 tasks are run per pass, so a task that keeps re-posting itself cannot
            // stop the condition from being checked. Only tasks due at the current shadow time
            // run.
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            // The condition is checked only after pending tasks have run, so even a condition that
            // is already true lets due work finish first.
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // One 16 ms frame per pass makes delayed posts, such as header animation steps, come
            // due in order rather than all at once.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            try {
                // A short real pause lets work on other threads go on and moves real time toward
                // the limit.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The user looks at the list a while: the refresh header has closed (3 s) before the next pull or pick. */
    private static void look() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Five one-second steps give 5 s of shadow time, more than the 3 s the header needs.
        // Draining after each step runs tasks at roughly the time they were posted for.
        for (int second = 0; second < 5; second++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    /** The row at an adapter position, once the list has scrolled to it and drawn it. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView only has view holders for laid-out positions, so the list is scrolled
        // first. Without this, a row off screen would give null.
        list.scrollToPosition(position);
        // If the row is not drawn within the waitFor limit, the test fails here instead of with a
        // NullPointerException below.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> goodsNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // For example, a count of 4 reads rows 0 to 2 and gives three names. Each row is scrolled
        // to in turn, so lists longer than the screen work.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) { // the last row is the footer
            names.add(((TextView) row(list, i).findViewById(R.id.goods_name)).getText().toString());
        }
        return names;
    }

    private static ActivityController<GoodsAndOrgsActivity_> show(Intent intent) {
        // setup() takes the activity through create, start, resume and visible before
        // TestServer.track receives the controller.
        return TestServer.track(Robolectric.buildActivity(GoodsAndOrgsActivity_.class, intent).setup());
    }

    private static RecyclerView results(Intent intent) {
        GoodsAndOrgsActivity_ screen = show(intent).get();
        return (RecyclerView) screen.findViewById(R.id.goods_data_recyclerView);
    }

    @Test
    public void searchKeepsHistoryAndShowsResults() {
        GoodsSearchActivity_ search = TestServer.open(GoodsSearchActivity_.class, new Intent());
        RecyclerView hot = (RecyclerView) search.findViewById(R.id.lable_footer_recyclerView);
        RecyclerView history = (RecyclerView) search.findViewById(R.id.goods_search_history_keywords);
        View clear = search.findViewById(R.id.clear_goods_search_history_btn);
        // Hot keywords come from the server after the screen opens, so the test waits for all five
        // before going on.
        assertTrue(waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getItemCount() == 5));
        // With no history yet, the clear button is hidden.
        assertEquals(View.GONE, clear.getVisibility());

        for (int i = 0; i < 2; i++) { // the same words twice: one history entry
            ((EditText) search.findViewById(R.id.action_search)).setText("游泳");
            search.findViewById(R.id.action_search_btn).performClick();
        }
        // getNextStartedActivity returns the earliest intent not yet taken, which is the one from
        // the first search.
        Intent first = shadowOf(search).getNextStartedActivity();
        assertEquals("游泳", first.getStringExtra("q"));
        // One entry after two identical searches shows that duplicates are not added.
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, clear.getVisibility());

        // The second search's intent is dropped, so the next intent read comes from the hot
        // keyword tap.
        shadowOf(search).clearNextStartedActivities();
        row(hot, 2).performClick(); // a hot keyword searches for it
        assertEquals("钢琴", shadowOf(search).getNextStartedActivity().getStringExtra("q"));

        // the history is kept for the next visit, and cleared on demand
        GoodsSearchActivity_ again = TestServer.open(GoodsSearchActivity_.class, new Intent());
        RecyclerView kept = (RecyclerView) again.findViewById(R.id.goods_search_history_keywords);
        assertEquals(1, kept.getAdapter().getItemCount());
        // Clearing empties the list and hides the button. A third fresh screen then confirms that
        // the cleared state was stored.
        again.findViewById(R.id.clear_goods_search_history_btn).performClick();
        assertEquals(0, kept.getAdapter().getItemCount());
        assertEquals(View.GONE, again.findViewById(R.id.clear_goods_search_history_btn).getVisibility());
        assertEquals(0, ((RecyclerView) TestServer.open(GoodsSearchActivity_.class, new Intent())
                .findViewById(R.id.goods_search_history_keywords)).getAdapter().getItemCount());

        RecyclerView list = results(new Intent().putExtra("q", "游泳"));
        // Four items means three goods plus the footer.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4));
        assertEquals(Arrays.asList("亲子游泳体验课", "少儿游泳提高班", "运动馆年卡"), goodsNames(list));
    }

    @Test
    public void categorySortAndAreaFilters() {
        // the catalogue and the city's zones come apart from the goods: the user opens the panels once they have
        int[] filterData = {0};
        // The handler is bound to a separate EventCenterTest.Host activity and counts both
        // filter-data events. The counter is an array so the anonymous class can change it. A
        // count of 2 means the catalogue and the zones have both arrived.
        EventCenter.bindContainerAndHandler(TestServer.open(EventCenterTest.Host.class, new Intent()), new BmSimpleEventHandler() {
            public void onEvent(AllCatsDataEvent event) {
                filterData[0]++;
            }

            public void onEvent(SearchZoneDataEvent event) {
                filterData[0]++;
            }
        }).tryToRegisterIfNot();
        // a category from the catalogue (AllCats); the filters then pick category, sort and area
        GoodsAndOrgsActivity_ screen = show(new Intent().putExtra("cat", "1")).get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.goods_data_recyclerView);
        RecyclerView left = (RecyclerView) screen.findViewById(R.id.activity_all_cats_2);
        RecyclerView right = (RecyclerView) screen.findViewById(R.id.activity_all_cats_gv_3);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 6)); // 101-104, 113 and the footer
        row(list, 5); // scrolled to the end
        // The filter panels are only opened once both filter-data events have been counted, so
        // their lists have rows to tap.
        assertTrue(waitFor(() -> filterData[0] == 2));

        // lin_all opens the category panel. Row 0 (全部) drops the category, giving a first page of
        // ten goods plus the footer.
        screen.findViewById(R.id.lin_all).performClick();
        row(left, 0).performClick(); // 全部
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 11));
        // The refresh header from the last load has to close before the next pick, or the pick's
        // load would not show.
        look();
        screen.findViewById(R.id.lin_all).performClick();
        row(left, 2).performClick(); // 运动
        row(right, 0).performClick(); // the whole of it, while the tab still reads 全部
        assertEquals("运动", ((TextView) screen.findViewById(R.id.text_a)).getText().toString());
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 6)); // 105-108, 114 and the footer

        look();
        screen.findViewById(R.id.lin_all).performClick();
        // lin_show is the open panel. Picking a sub-category closes it again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_show).getVisibility());
        row(left, 2).performClick(); // 运动
        row(right, 1).performClick(); // 游泳
        assertEquals("游泳", ((TextView) screen.findViewById(R.id.text_a)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.lin_show).getVisibility());
        // Three swimming goods plus the footer.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4));

        look();
        // lin_2_search switches the right-hand list to sort options. The count does not change, so
        // the test waits for the new first name instead.
        screen.findViewById(R.id.lin_2_search).performClick();
        row(right, 2).performClick(); // 最新发布
        assertTrue(waitFor(() -> goodsNames(list).get(0).equals("少儿游泳提高班")));
        assertEquals(Arrays.asList("少儿游泳提高班", "亲子游泳体验课", "运动馆年卡"), goodsNames(list));

        look();
        screen.findViewById(R.id.lin_3_search).performClick();
        // The area filter is added to the swimming category and the newest-first sort. Only two
        // goods remain, still in newest order, plus the footer.
        row(left, 2).performClick(); // 按区域查找
        row(right, 2).performClick(); // 朝阳区
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
        assertEquals(Arrays.asList("少儿游泳提高班", "运动馆年卡"), goodsNames(list));

        // Lets the last refresh header close, as between the steps above.
        look();
    }

    @Test
    public void pagingAndPullToRefresh() {
        // every goods, sorted by the newest, ten to a page
        RecyclerView all = results(new Intent().putExtra("sort", "new"));
        // A first page of ten goods plus the footer.
        assertTrue(waitFor(() -> all.getAdapter().getItemCount() == 11));
        // The first row is drawn before the smooth scroll, so the list is laid out when it starts.
        row(all, 0);
        all.smoothScrollToPosition(10); // to the end of the first page
        // Reaching the end loads the next page, which is appended: 15 = 14 goods plus the footer.
        assertTrue(waitFor(() -> all.getAdapter().getItemCount() == 15));
        look();
        ((PtrFrameLayout) all.getParent()).autoRefresh(); // pulled down: the first page again
        // The refresh replaces the list with the first page instead of appending to it, so the
        // count drops back to 11.
        assertTrue(waitFor(() -> all.getAdapter().getItemCount() == 11));
        look();
    }

    @Test
    public void aRecreatedResultScreenKeepsOneList() {
        ActivityController<GoodsAndOrgsActivity_> screen = show(new Intent().putExtra("sort", "new"));
        // recreate() destroys the activity and builds a new one with its saved state.
        screen.recreate(); // rotated
        // Exactly one fragment after recreation means the restored fragment was not joined by a
        // second, newly added one.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void emptyResultShowsKeywords() {
        int[] replies = {0};
        // Counts the GoodsListDataEvent replies, so each load can be awaited even when the list
        // itself stays empty.
        EventCenter.bindContainerAndHandler(TestServer.open(EventCenterTest.Host.class, new Intent()), new BmSimpleEventHandler() {
            public void onEvent(GoodsListDataEvent event) {
                replies[0]++;
            }
        }).tryToRegisterIfNot();
        GoodsAndOrgsActivity_ screen = show(new Intent().putExtra("q", "无此课程")).get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.goods_data_recyclerView);
        assertTrue(waitFor(() -> replies[0] == 1));
        // The list is drawn before the pull, so the second reply lands in a list that already has
        // its footer row.
        row(list, 0);
        // pulled again once the screen is drawn: the first reply may have come before the list had its footer row
        ((PtrFrameLayout) list.getParent()).autoRefresh();
        assertTrue(waitFor(() -> replies[0] == 2));
        RecyclerView keywords = (RecyclerView) screen.findViewById(R.id.lable_footer_recyclerView);
        // After an empty reply the screen shows five suggested keywords.
        assertTrue(waitFor(() -> keywords.getAdapter() != null && keywords.getAdapter().getItemCount() == 5));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.special_lin_keywords).getVisibility());
        // The empty list's only row is a bare TextView with the empty message.
        assertEquals("暂无数据", ((TextView) row(list, 0)).getText().toString());

        look();
        row(keywords, 1).performClick(); // a suggested keyword searches again
        // Three goods plus the footer. The keyword panel is hidden once results come back.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4));
        assertEquals(View.GONE, screen.findViewById(R.id.special_lin_keywords).getVisibility());
        look();
    }
}
