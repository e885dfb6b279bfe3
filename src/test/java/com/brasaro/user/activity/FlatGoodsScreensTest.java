/*
 * Exercises the flat goods screens against the stub server, opening each one with the extras its
 * caller would pass and checking the intent it starts next. Sign-in is faked by writing a token
 * and phone into ACache, which setUp clears before every test. Lists are read after forcing a
 * RecyclerView layout so rows are bound, and server-side effects are checked in the stub's
 * /__state JSON. The local settle() moves the shadow clock on so pull-to-refresh animations can
 * finish.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.datamodel.LoginDataModel;
import com.brasaro.user.fragment.AllcommentsFragment_;
import com.brasaro.user.fragment.BcommentsFragment_;
import com.brasaro.user.fragment.GcommentsFragment_;
import com.brasaro.user.fragment.McommentsFragment_;
import com.brasaro.user.util.ACache;

import in.srain.cube.request.JsonData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static com.brasaro.user.TestServer.open;
import static com.brasaro.user.TestServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older (flat) goods screens: categories, search, results, detail, map, comments, comment editor and the
 * first sign-up step, each driven from the screen that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlatGoodsScreensTest {

    /**
     * Application-wide cache that holds sign-in and location; cleared in setUp so no test inherits
     * another's.
     */
    private ACache cache;

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Before
    public void setUp() {
        cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.clear();
    }

    private void signInA() {
        // Signs in as the seed's first account without a request, by writing its token and phone
        // into the cache.
        cache.put("token", "tok-a-1001");
        cache.put("tel", "13800000001");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, so views inside fragments or the toolbar are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static View row(RecyclerView list, int position) {
        // Forces a measure and layout at 1080 by 4000 px so the adapter binds rows. A row outside
        // that height has no view holder, and reading it throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Like TestServer.waitFor, but lets time pass between tasks: the pull-to-refresh header scrolls by reposting itself. */
    private static boolean settle(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 20 ms on the shadow clock, which is 20 s simulated and at least
        // 10 s of real sleep.
        for (int i = 0; i < 1000; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            // Up to 100 tasks per round, so a self-reposting task cannot starve the condition
            // check.
            for (int k = 0; k < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); k++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real sleep lets request threads deliver their replies between rounds.
            Thread.sleep(10);
        }
        return false;
    }

    private static JSONObject state() throws Exception {
        try (InputStream in = new URL(TestServer.start() + "/__state").openStream()) {
            // The \A delimiter makes next() return the whole body as a single token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void allCatsShowsTheChildrenOfTheTappedCategoryAndLeadsOn() {
        AllCatsActivity_ cats = open(AllCatsActivity_.class, new Intent());
        RecyclerView grid = cats.activity_all_cats_gv_3;
        // The third-level grid fills from the server; two items appear for the category selected
        // at the start.
        assertTrue(TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 2));
        assertEquals("美术", text(row(grid, 0), R.id.all_cat_3_name));

        row(cats.activity_all_cats_2, 1).performClick();
        // Read right after the click with no wait, so the grid switches from data that has already
        // arrived.
        assertEquals("游泳", text(row(grid, 0), R.id.all_cat_3_name));
        row(grid, 0).performClick();
        // The chosen category's id reaches the results screen as the cat extra.
        assertEquals("21", started(cats, com.brasaro.user.activity.good.GoodsAndOrgsActivity_.class).getStringExtra("cat"));

        cats.findViewById(R.id.goods_search_search).performClick();
        started(cats, GoodsSearchActivity_.class);
    }

    @Test
    public void searchKeepsTheQueryInItsHistoryAndOpensTheResults() {
        GoodsSearchActivity_ search = open(GoodsSearchActivity_.class, new Intent());
        search.action_search_btn.performClick();
        assertNull("an empty query searches nothing", shadowOf(search).getNextStartedActivity());

        search.action_search.setText("游泳");
        search.action_search_btn.performClick();
        // A query opens the results as the q extra, empties the box and adds one history entry,
        // which shows the clear button.
        assertEquals("游泳", started(search, GoodsAndOrgsActivity_.class).getStringExtra("q"));
        assertEquals("", search.action_search.getText().toString());
        assertEquals(1, search.goods_search_history_keywords.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.clear_goods_search_history_btn.getVisibility());

        search.clear_goods_search_history_btn.performClick();
        assertEquals(0, search.goods_search_history_keywords.getAdapter().getItemCount());
        assertEquals(View.GONE, search.clear_goods_search_history_btn.getVisibility());
    }

    @Test
    public void resultsListTheQuerySortByPriceAndSearchAgain() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("q", "游泳");
        GoodsAndOrgsActivity_ results = open(GoodsAndOrgsActivity_.class, intent);
        RecyclerView list = results.goods_data_recyclerView;
        // Three goods in the seed match this query.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3));

        results.sort_price.performClick();
        // A price click reloads behind the pull-to-refresh header, so the local settle lets the
        // header's animation time pass.
        assertTrue(settle(() -> "亲子游泳体验课".equals(text(row(list, 0), R.id.goods_name))));
        assertTrue(settle(() -> shadowOf(Looper.getMainLooper()).isIdle())); // the header has closed
        results.sort_price.performClick();
        // A second click reverses the order, so a different goods comes first.
        assertTrue(settle(() -> "运动馆年卡".equals(text(row(list, 0), R.id.goods_name))));

        results.action_search.setText("美术");
        results.action_search_btn.performClick();
        // Waits on the first row as well as the count, because the old query also had three rows.
        assertTrue(settle(() -> list.getAdapter().getItemCount() == 3 && "儿童水彩画周末班".equals(text(row(list, 0), R.id.goods_name))));
        assertTrue(settle(() -> shadowOf(Looper.getMainLooper()).isIdle()));
        row(list, 0).performClick();
        started(results, com.brasaro.user.activity.good.GoodsDetailActivity_.class);

        results.sort_distance.performClick(); // no location cached yet
        assertTrue(settle(() -> shadowOf(Looper.getMainLooper()).isIdle()));
        // With no cached location, the list keeps its three rows.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void detailShowsTheGoodsAndASellFormLeadsToTheSignUp() throws Exception {
        // Signed in first, so a sell form leads to the buy flow and not to the login screen.
        signInA();
        Intent intent = new Intent();
        intent.putExtra("good_id", "104");
        GoodsDetailActivity_ detail = open(GoodsDetailActivity_.class, intent);
        assertTrue(TestServer.waitFor(() -> "合唱团暑期班".equals(text(detail, R.id.name))));
        ListView forms = (ListView) detail.findViewById(R.id.sell_forms_ll);
        assertEquals(2, forms.getAdapter().getCount());

        // getView builds the row outside the ListView's layout, which is enough to reach its
        // button listener.
        forms.getAdapter().getView(1, null, forms).findViewById(R.id.sell_form_btn).performClick();
        Intent buy = started(detail, BuyFlowActivity_.class);
        // The form's index and the buy cap travel as strings.
        assertEquals("1", buy.getStringExtra("sell_index"));
        assertEquals("5", buy.getStringExtra("buymax"));

        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.detail_toolbar);
        // Fires the favourite menu item directly, through the same action a tap reaches.
        toolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        assertTrue(TestServer.waitFor(() -> {
            try {
                // Checked in the stub's state rather than the UI. A failed fetch or parse counts
                // as not yet.
                return state().getJSONArray("favs").toString().contains("\"target\":104");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void detailSellFormsAskToSignInOrShowTheNoticeWhereOnlineBuyingIsOff() {
        Intent intent = new Intent();
        intent.putExtra("good_id", "104");
        GoodsDetailActivity_ guest = open(GoodsDetailActivity_.class, intent);
        assertTrue(TestServer.waitFor(() -> "合唱团暑期班".equals(text(guest, R.id.name))));
        ListView forms = (ListView) guest.findViewById(R.id.sell_forms_ll);
        forms.getAdapter().getView(0, null, forms).findViewById(R.id.sell_form_btn).performClick();
        // A guest tapping a form gets a toast and the login screen.
        assertEquals("请先登录示例应用", ShadowToast.getTextOfLatestToast());
        started(guest, LoginActivity_.class);
        // Comment rows before signing in, to compare once the detail is shown again.
        int comments = guest.comments_ll.getChildCount();
        LoginDataModel.getLogin("13800000001", "abc12345"); // signed in: the detail is fetched and shown again
        // Settled twice, so the detail request that follows the login reply has also been handled.
        TestServer.settle();
        TestServer.settle();
        // The count is unchanged, so showing the detail again replaces the comment rows rather
        // than adding to them.
        assertEquals(comments, guest.comments_ll.getChildCount());

        signInA();
        intent.putExtra("good_id", "101");
        GoodsDetailActivity_ detail = open(GoodsDetailActivity_.class, intent);
        ListView forms101 = (ListView) detail.findViewById(R.id.sell_forms_ll);
        String notice = "该课程暂不支持线上购买，请联系机构报名。";
        assertTrue(TestServer.waitFor(() -> {
            // The click is retried inside the wait because the adapter is null until the detail
            // reply arrives.
            if (forms101.getAdapter() != null) {
                forms101.getAdapter().getView(0, null, forms101).findViewById(R.id.sell_form_btn).performClick();
            }
            return notice.equals(ShadowToast.getTextOfLatestToast());
        }));
        // The notice is the whole reaction; no screen is started.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void commentsShowEachTabOfTheGoods() {
        Intent intent = new Intent();
        intent.putExtra("good_id", "101");
        CommentsActivity_ comments = open(CommentsActivity_.class, intent);
        // Rows per tab in the seed for goods 101, in the same order as tabs.
        int[] expected = {8, 4, 2, 2};
        Class<?>[] tabs = {AllcommentsFragment_.class, GcommentsFragment_.class, McommentsFragment_.class,
                BcommentsFragment_.class};
        for (int i = 0; i < tabs.length; i++) {
            RecyclerView list = fragmentView(comments, tabs[i]).findViewById(R.id.comments_list_recyclerView);
            final int n = expected[i];
            // Each tab's fragment must already be in the manager; fragmentView throws if it is
            // not.
            assertTrue(tabs[i].getSimpleName(), TestServer.waitFor(() -> list.getAdapter().getItemCount() == n));
        }
    }

    private static View fragmentView(CommentsActivity_ activity, Class<?> type) {
        // Returns the view of the first fragment of that class. A tab with no fragment ends in an
        // AssertionError that names it.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void commentEditorSendsANewCommentAndReturnsToTheGoods() throws Exception {
        signInA();
        Intent intent = new Intent();
        intent.putExtra("good_id", "111");
        GoodsDetailActivity_ detail = open(GoodsDetailActivity_.class, intent);
        TextView go = (TextView) detail.findViewById(R.id.goods_gocomment);
        // Also waits for the listener, so the click cannot land before the label is wired.
        assertTrue(TestServer.waitFor(() -> "我要评论".equals(go.getText().toString()) && go.hasOnClickListeners()));
        go.performClick();
        Intent edit = started(detail, CommentEditActivity_.class);

        // The editor is opened from the intent the detail started, so it gets exactly the extras
        // the detail built.
        CommentEditActivity_ editor = open(CommentEditActivity_.class, edit);
        assertEquals("趣味数学思维", editor.order_name.getText().toString());
        editor.comment.setText("老师讲得清楚");
        editor.mid_comment.performClick();
        editor.btn_next.performClick();
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("111", started(editor, GoodsDetailActivity_.class).getStringExtra("good_id"));
        JSONArray all = state().getJSONArray("goods_comments");
        // The new comment is the last entry of the stub's goods_comments.
        JSONObject mine = all.getJSONObject(all.length() - 1);
        assertEquals("老师讲得清楚", mine.getString("contents"));
        // The mid choice made above is stored as score 2.
        assertEquals("2", mine.getString("score"));

        // the same goods again: the comment can now be edited
        GoodsDetailActivity_ again = open(GoodsDetailActivity_.class, intent);
        TextView change = (TextView) again.findViewById(R.id.goods_gocomment);
        // Once a comment exists, the button offers editing, and the editor opens already filled
        // with the saved text.
        assertTrue(TestServer.waitFor(() -> "修改评论".equals(change.getText().toString())));
        change.performClick();
        CommentEditActivity_ editing = open(CommentEditActivity_.class, started(again, CommentEditActivity_.class));
        assertEquals("老师讲得清楚", editing.comment.getText().toString());
        editing.comment.setText("改一下");
        editing.btn_next.performClick();
        // Waits for a dialog other than the first one, that is, the one shown after the edit is
        // sent.
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != done));
        // The same last entry is changed in place, not appended. The score stays 2 because no
        // score was picked this time.
        assertEquals("改一下", state().getJSONArray("goods_comments").getJSONObject(all.length() - 1).getString("contents"));
        assertEquals("2", state().getJSONArray("goods_comments").getJSONObject(all.length() - 1).getString("score"));
    }

    @Test
    public void commentEditorShowsTheServersRefusal() {
        Bundle bundle = new Bundle();
        // The editor also takes its goods from a bundle extra.
        bundle.putString("good_id", "111");
        bundle.putString("name", "趣味数学思维");
        Intent intent = new Intent();
        intent.putExtra("bundle", bundle);
        CommentEditActivity_ editor = open(CommentEditActivity_.class, intent);
        editor.comment.setText("没有登录");
        editor.btn_next.performClick();
        // No token is cached, so the stub refuses and the screen only shows a toast; no dialog
        // appears.
        assertTrue(TestServer.toasted("请先登录"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mapShowsNearbyGoodsAndItsPanelOpensOne() {
        // Cached position and radius that the map reads to ask for nearby goods.
        cache.put("latitude", "39.9553");
        cache.put("longitude", "116.3067");
        cache.put("radius", "30.0");
        GoodsMapActivity_ map = open(GoodsMapActivity_.class, new Intent());
        MapView view = map.mMapView;
        // Waits until the map view holds more than two children. The first is clicked below as a
        // marker whose content description is its goods name.
        assertTrue(TestServer.waitFor(() -> view.getChildCount() > 2));
        View first = view.getChildAt(0);
        String name = first.getContentDescription().toString();
        first.performClick();
        // Clicking a marker shows the info panel filled from that goods.
        assertEquals(View.VISIBLE, map.mMarkerInfoLy.getVisibility());
        assertEquals(name, text(map.mMarkerInfoLy, R.id.little_goods_name));
        assertTrue(text(map.mMarkerInfoLy, R.id.little_goods_address).length() > 0);
        map.mMarkerInfoLy.performClick();
        assertTrue(started(map, GoodsDetailActivity_.class).getStringExtra("good_id").length() > 0);
        map.popupInfo(map.mMarkerInfoLy, JsonData.create("{\"name\":\"无图课程\"}")); // an item with no picture
        // The panel still takes the name when the other fields are missing.
        assertEquals("无图课程", text(map.mMarkerInfoLy, R.id.little_goods_name));

        cache.clear(); // no position cached yet: the map opens on the fallback one
        MapView fallback = open(GoodsMapActivity_.class, new Intent()).mMapView;
        assertTrue(TestServer.waitFor(() -> fallback.getChildCount() > 2));
    }

    @Test
    public void buyFlowTakesTheTeacherAndTheCountWithinTheCap() {
        signInA();
        Intent intent = new Intent();
        intent.putExtra("good_id", "106");
        intent.putExtra("sell_index", "1");
        intent.putExtra("buymax", "5");
        BuyFlowActivity_ buy = open(BuyFlowActivity_.class, intent);
        // The goods name arrives with the detail reply, so the wait marks that the screen is
        // filled.
        assertTrue(TestServer.waitFor(() -> "少儿游泳提高班".equals(text(buy, R.id.nameTV))));
        assertEquals("半年课包", text(buy, R.id.sellinfoTV));
        assertEquals("￥1100", text(buy, R.id.priceTV));
        RadioGroup teachers = (RadioGroup) buy.findViewById(R.id.teacher_rg);
        assertEquals(2, teachers.getChildCount());
        // Picks the second of the two teachers.
        teachers.getChildAt(1).performClick();

        buy.numET.setText("9");
        // Typing 9 over a cap of 5 is clamped back to 5, and the limit notice is shown.
        assertEquals("5", buy.numET.getText().toString());
        assertEquals("已达到最大限报数量", text(buy, R.id.limitsTV));
        buy.findViewById(R.id.minusTV).performClick();
        // One minus takes 5 down to 4, and the total follows: 4 times the form's 1100 gives
        // 4400.00.
        assertEquals("￥ 4400.00", text(buy, R.id.totalTV));

        buy.findViewById(R.id.nextBtn).performClick();
        Intent next = started(buy, SignupContactActivity_.class);
        // The next screen gets the chosen teacher as model, the count and the form index.
        assertEquals("3004", next.getStringExtra("model"));
        assertEquals("4", next.getStringExtra("num"));
        assertEquals("1", next.getStringExtra("sell_index"));
    }
}
