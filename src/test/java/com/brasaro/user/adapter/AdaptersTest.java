/*
 * Checks the list adapters the screens use, each placed in a real RecyclerView on a bare activity
 * and laid out, so that rows are read as the user would see them. rows names every laid-out row by
 * the first entry of SHOWN it contains, giving strings such as "热门推荐,甲,乙,没有更多了" that the tests
 * compare whole. addingAPage builds an adapter around 甲乙 with a footer and an optional header,
 * then adds the page 丙丁 through addObjects and records the rows before and after. Other tests
 * cover rows that are reused after setObjects, cycling label colours, order amounts in cents, and
 * toasts while switching tabs.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.myinfo.FavoritesActivity_;
import com.brasaro.user.activity.myinfo.MyOrdersActivity_;
import com.brasaro.user.util.ACache;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import in.srain.cube.request.JsonData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lists' adapters in a RecyclerView as the screens use them: header, items and footer rows, pages, reused rows. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * The header's text, four item names and the footer's text, in the order rows prefers them.
     */
    private static final String[] SHOWN = {"热门推荐", "甲", "乙", "丙", "丁", "没有更多了"};

    @Rule
    public final TestRule server = TestServer.eachTest();

    /**
     * The host activity is built for each test instance and handed to TestServer.track, like the
     * other screens of a test.
     */
    private final Activity activity = TestServer.track(Robolectric.buildActivity(Activity.class)).setup().get();

    /** Records with the name in each field a list names its rows by: goods, teachers, orders, videos, comments, messages. */
    private static ArrayList<JsonData> items(String... names) {
        ArrayList<JsonData> items = new ArrayList<>();
        for (String n : names) {
            // %1$s fills every field one of the adapters reads as its row name, so the same record
            // works for all of them; %2$s puts the server's base address in front of the image
            // path.
            items.add(JsonData.create(String.format("{'name':'%1$s','goods_name':'%1$s','teacher_name':'%1$s','title':'%1$s',"
                    + "'nickname':'%1$s','video_lesson':{'title':'%1$s'},'good_id':'%1$s','group_order_id':'null',"
                    + "'face':'%2$s/img/tea3001.png'}", n, TestServer.start())));
        }
        return items;
    }

    /** The adapter's list on the screen, as the screens set theirs up. */
    private RecyclerView attach(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Setting the list as the content view attaches it to a window, which the swipe and click
        // tests below need.
        activity.setContentView(list);
        return list;
    }

    /** Lays the list out in a window tall enough for every row. */
    private static RecyclerView laidOut(RecyclerView list) {
        // 20000 pixels is taller than any list here, so every row is laid out and counted by
        // getChildCount.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Lays the list out and names each row by the first of SHOWN it holds, e.g. "热门推荐,甲,乙". */
    private static String rows(RecyclerView list) {
        laidOut(list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = "?";
            // Scanning from the last entry back to the first and overwriting name on each match
            // leaves the earliest matching entry; a row with no match stays "?".
            for (int s = SHOWN.length - 1; s >= 0; s--) {
                ArrayList<View> found = new ArrayList<>();
                list.getChildAt(i).findViewsWithText(found, SHOWN[s], View.FIND_VIEWS_WITH_TEXT);
                name = found.isEmpty() ? name : SHOWN[s];
            }
            b.append(i > 0 ? "," : "").append(name);
        }
        return b.toString();
    }

    /** Builds an adapter, as a screen does, on the list it is given. */
    private interface Built extends Function<ArrayList<JsonData>, HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context>> {
    }

    /** The adapter with a footer row, and a header row when asked; the screens pass themselves for both. */
    private HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> around(
            HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> adapter, boolean header) {
        // A null header means the adapter shows no header row.
        adapter.setHeader(header ? activity : null);
        adapter.setFooter(activity);
        return adapter;
    }

    /** The rows of the adapter on 甲乙, then those after addObjects of a page 丙丁 at index {@code at} of the items. */
    private String addingAPage(Built make, boolean header, int at) throws ReflectiveOperationException {
        ArrayList<JsonData> items = items("甲", "乙");
        HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> adapter = around(make.apply(items), header);
        // The same list is passed to the constructor and to setItems, as the screens do.
        adapter.setItems(items);
        RecyclerView list = attach(adapter);
        String before = rows(list);
        // addObjects is looked up on the runtime class by reflection, because it is not on
        // HeaderRecyclerViewAdapter; getMethod finds only public methods.
        adapter.getClass().getMethod("addObjects", ArrayList.class, int.class).invoke(adapter, items("丙", "丁"), at);
        return before + " > " + rows(list) + "\n";
    }

    @Test
    public void addObjectsShowsTheWholePageInItsRows() throws ReflectiveOperationException {
        StringBuilder shown = new StringBuilder();
        // a page loaded after the items, before the footer, with a header row above them
        for (Built make : new Built[]{
                l -> new FavoriteListAdapter(activity, l, R.layout.mainheaderview, R.layout.mainfooterview),
                l -> new GoodsDataListAdapter(activity, l, R.layout.mainheaderview, R.layout.mainfooterview),
                l -> new LittleGoodsDataListAdapter(activity, l, R.layout.mainheaderview, R.layout.mainfooterview),
                l -> new LittleTeasDataListAdapter(activity, l, R.layout.mainheaderview, R.layout.mainfooterview),
                l -> new MyOrdersListAdapter(activity, l, R.layout.mainheaderview, R.layout.mainfooterview),
                l -> new MyVideoListAdapter(activity, l, R.layout.mainheaderview, R.layout.mainfooterview),
                l -> new VideoDataListAdapter(activity, l, R.layout.mainheaderview, R.layout.mainfooterview)}) {
            shown.append(addingAPage(make, true, 2));
        }
        // the comments list builds no header row: a page put first
        shown.append(addingAPage(l -> new CommentsListAdapter(activity, l, -1, R.layout.mainfooterview), false, 0));
        String header = "热门推荐,甲,乙,没有更多了 > 热门推荐,甲,乙,丙,丁,没有更多了\n";
        // Each of the seven adapters puts 丙丁 after 甲乙 and before the footer. The comments adapter,
        // given index 0, puts the page first, as in 丙,丁,甲,乙.
        assertEquals(header + header + header + header + header + header + header + "甲,乙,没有更多了 > 丙,丁,甲,乙,没有更多了\n",
                shown.toString());
    }

    @Test
    public void aListGivenAtConstructionShowsBetweenHeaderAndFooter() {
        StringBuilder shown = new StringBuilder();
        for (Built make : new Built[]{
                l -> new LittleGoodsDataListAdapter(activity, l, R.layout.mainheaderview, R.layout.mainfooterview),
                l -> new LittleTeasDataListAdapter(activity, l, R.layout.mainheaderview, R.layout.mainfooterview),
                l -> new MessageAdapter(activity, l, R.layout.mainheaderview, R.layout.mainfooterview)}) {
            shown.append(rows(attach(around(make.apply(items("甲", "乙")), true)))).append('\n');
        }
        String rows = "热门推荐,甲,乙,没有更多了\n";
        assertEquals(rows + rows + rows, shown.toString());
    }

    @Test
    public void aReusedMessageRowHidesTheDeleteASwipeShowed() {
        // The -1 layouts give no header or footer, so the rows are the items alone, as "丙,丁" shows
        // later.
        MessageAdapter messages = new MessageAdapter(activity, items("甲", "乙"), -1, -1);
        RecyclerView list = laidOut(attach(messages));
        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A press at x 300 and a release at x 150, 40 ms later, is a leftward swipe that must
        // reveal the row's delete button.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150, 10, 0));
        View delete = row.findViewById(R.id.me_message_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // the list is loaded again: the row shows another message, with no delete button
        messages.setObjects(items("丙", "丁"));
        assertEquals("丙,丁", rows(list));
        assertEquals(View.GONE, delete.getVisibility());
    }

    private static int colour(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.lable_text)).getCurrentTextColor();
    }

    @Test
    public void labelsPastThePaletteTakeItsColoursAgain() {
        JsonData labels = JsonData.create("['甲','乙','丙','丁','戊','己','庚']");
        RecyclerView footer = laidOut(attach(new LableFooterAdapter(activity, labels)));
        // With seven labels, the footer's first and seventh labels share a colour, and the keyword
        // list's first and sixth do, so each palette starts over after that many labels.
        assertEquals(colour(footer, 0), colour(footer, 6));
        RecyclerView keywords = laidOut(attach(new SpecialKeywordAdapter(activity, labels, null)));
        assertEquals(colour(keywords, 0), colour(keywords, 5));
    }

    @Test
    public void payingAnOrderChargesWholeCents() {
        // A null list at construction is replaced by setObjects before the list is attached.
        MyOrdersListAdapter orders = new MyOrdersListAdapter(activity, null, -1, -1);
        orders.setObjects(new ArrayList<>(Arrays.asList(JsonData.create("{'order_id':'7001','goods_name':'甲',"
                + "'goods_price':'19.99','goods_count':'1','next_status':'立即支付','group_order_id':'null'}"))));
        laidOut(attach(orders)).getChildAt(0).findViewById(R.id.myorders_optbtn).performClick();
        String bill = shadowOf(activity).getNextStartedActivity().getStringExtra("bill");
        // A goods price of 19.99 must be billed as exactly 1999 cents.
        assertTrue(bill, bill.contains("'amount':1999,"));
    }

    @Test
    public void aReusedGoodsRowShowsItsOwnHeart() {
        // A cached token is needed for the heart to act on a click.
        ACache.get(activity).put("token", "tok-a-1001");
        GoodsDataListAdapter goods = new GoodsDataListAdapter(activity, null, -1, -1);
        goods.setObjects(items("甲", "乙"));
        RecyclerView list = laidOut(attach(goods));
        View heart = list.getChildAt(0).findViewById(R.id.favorite);
        heart.performClick();
        // Drawables are compared by their constant state, since getDrawable can return a new
        // instance each time.
        assertSame(activity.getDrawable(R.drawable.fav).getConstantState(), heart.getBackground().getConstantState());
        // the list is loaded again: the row shows goods that are no favourites
        goods.setObjects(items("丙", "丁"));
        assertEquals("丙,丁", rows(list));
        assertSame(activity.getDrawable(R.drawable.notfav).getConstantState(), heart.getBackground().getConstantState());
    }

    @Test
    public void swipingBetweenTabsShowsNoToast() {
        ACache.get(activity).put("token", "tok-a-1001");
        MyOrdersActivity_ orders = TestServer.open(MyOrdersActivity_.class, new Intent());
        FavoritesActivity_ favorites = TestServer.open(FavoritesActivity_.class, new Intent());
        assertTrue(TestServer.waitFor(() -> orders.pager.getAdapter() != null && favorites.pager.getAdapter() != null));
        // Both screens' first loads are allowed to finish before counting, so only toasts caused
        // by switching tabs are counted.
        TestServer.settle();
        int toasts = ShadowToast.shownToastCount();
        orders.pager.setCurrentItem(1, false);
        favorites.pager.setCurrentItem(1, false);
        TestServer.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
