/*
 * Drives the organisation and teacher screens under Robolectric against the test server and checks
 * what each screen loads and which screen and extra each tap starts. Every test stores user A's
 * token in ACache before opening a screen, so screens load signed in unless a test removes the
 * token first. open builds an Intent with one string extra and hands it to TestServer.open.
 * Screens fill themselves asynchronously, so every check first waits with TestServer.waitFor and
 * only then asserts.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.brasaro.user.TestServer.started;
import static com.brasaro.user.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older (flat) organisation and teacher screens: OrgDetail, OrgIntro, OrgGallery, OrgGoods, OrgTeas, TeaDetail. */
@RunWith(RobolectricTestRunner.class)
public class FlatOrgScreensTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Before
    public void setUp() {
        // This is stored before any activity is opened because the screens read it while loading;
        // the signed-out test removes it again before opening its screen.
        ACache.get(RuntimeEnvironment.getApplication()).put("token", "tok-a-1001");
    }

    /**
     * Each screen here takes its id through a single string extra: the key is org_id for OrgDetail
     * and owner for the others.
     */
    private <T extends Activity> T open(Class<T> c, String key, String value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value);
        return TestServer.open(c, i);
    }

    /** Clicks the first row of a list the screen filled, as a user taps it. */
    private static void tapFirstRow(ListView list, int rowId) {
        // getView with a null convertView inflates and binds a fresh row for position 0. The row's
        // click listener therefore fires even though the ListView itself was never measured or
        // laid out.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(rowId).performClick();
    }

    /**
     * Only the most recent toast is compared, so a matching toast that a newer one has since
     * replaced does not count.
     */
    private static boolean favToast(String message) {
        return message.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orgDetailShowsOrgGoodsTeachersAndTogglesFavourite() {
        OrgDetailActivity_ a = open(OrgDetailActivity_.class, "org_id", "2001");
        ListView teas = (ListView) a.findViewById(R.id.teas_forms_ll);
        ListView goods = (ListView) a.findViewById(R.id.goods_forms_ll);
        // Both adapters are only set once the reply has arrived. Waiting for both keeps the counts
        // below from reading a half-loaded screen.
        assertTrue(TestServer.waitFor(() -> teas.getAdapter() != null && goods.getAdapter() != null));
        assertEquals("彩虹艺术中心", text(a, R.id.name));
        assertEquals(3, goods.getAdapter().getCount());
        assertEquals(2, teas.getAdapter().getCount());

        // 2001 is one of A's favourites: the menu shows it, a tap takes it off
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.detail_toolbar);
        // The favourite item exists only after the menu is built, so this wait comes before heart
        // is read. Its result is not asserted; if the item never appears, the heart checks below
        // fail instead.
        TestServer.waitFor(() -> toolbar.getMenu().findItem(R.id.action_favorite) != null);
        assertTrue(a.heart);
        // performIdentifierAction runs the same handler a menu tap would. heart changes only after
        // the server answers, which is why the toast is awaited before heart is checked again.
        toolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        assertTrue(TestServer.waitFor(() -> favToast("取消收藏")));
        assertFalse(a.heart);

        // Each tap from here on is checked through the Intent that started returns for the
        // expected screen. The teacher row passes the teacher's id, while the intro, gallery and
        // more buttons pass the org's id.
        tapFirstRow(teas, R.id.teas);
        assertEquals("3001", started(a, TeaDetailActivity_.class).getStringExtra("owner"));
        a.findViewById(R.id.jianjie).performClick();
        assertEquals("2001", started(a, OrgIntroActivity_.class).getStringExtra("owner"));
        a.findViewById(R.id.xiangce).performClick();
        assertEquals("2001", started(a, OrgGalleryActivity_.class).getStringExtra("owner"));
        a.findViewById(R.id.more_teas).performClick();
        assertEquals("2001", started(a, OrgGoodsActivity_.class).getStringExtra("owner"));
    }

    @Test
    public void favouriteWithoutLoginGoesToLogin() {
        // Removing the token after setUp stored it makes this the signed-out case.
        ACache.get(RuntimeEnvironment.getApplication()).remove("token");
        OrgDetailActivity_ a = open(OrgDetailActivity_.class, "org_id", "2002");
        // Waiting until the name is shown means the load has finished before the menu is used.
        assertTrue(TestServer.waitFor(() -> text(a, R.id.name).length() > 0));
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.detail_toolbar);
        TestServer.waitFor(() -> toolbar.getMenu().findItem(R.id.action_favorite) != null);
        assertFalse(a.heart);
        toolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        // The returned Intent is not used; what matters is that LoginActivity was started and that
        // heart is still false afterwards.
        started(a, LoginActivity_.class);
        assertFalse(a.heart);
    }

    @Test
    public void orgIntroAndGalleryShowTheOrgsContent() {
        // The intro is read for org 2002 and the gallery for org 2001.
        OrgIntroActivity_ intro = open(OrgIntroActivity_.class, "owner", "2002");
        LinearLayout introBox = (LinearLayout) intro.findViewById(R.id.org_intro);
        // Content is added to the box as child views at run time, so an empty box means the reply
        // has not arrived yet. The intro's first child is a WebView.
        assertTrue(TestServer.waitFor(() -> introBox.getChildCount() > 0));
        assertTrue(introBox.getChildAt(0) instanceof WebView);

        OrgGalleryActivity_ gallery = open(OrgGalleryActivity_.class, "owner", "2001");
        LinearLayout album = (LinearLayout) gallery.findViewById(R.id.org_gallery);
        // Each gallery entry is laid out as an image followed by its caption, so child 0 is the
        // ImageView and child 1 is the caption's TextView.
        assertTrue(TestServer.waitFor(() -> album.getChildCount() > 0));
        assertTrue(album.getChildAt(0) instanceof ImageView);
        assertEquals("画室一角", ((TextView) album.getChildAt(1)).getText().toString());
    }

    @Test
    public void orgGoodsListsTheOrgsGoodsAndOpensOne() {
        OrgGoodsActivity_ a = open(OrgGoodsActivity_.class, "owner", "2001");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.little_goods_list_recyclerView);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() > 1));
        // RecyclerView creates its child views only during layout. The list is therefore measured
        // and laid out at a fixed 480 by 2000 before getChildAt(0) can return the first item.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).performClick();
        // This is the GoodsDetailActivity_ in the good package, named in full; the teacher test
        // below uses the one in this test's own package.
        Intent i = started(a, com.brasaro.user.activity.good.GoodsDetailActivity_.class);
        // Only the presence of a non-empty good id is checked, not which good it is.
        assertTrue(i.getStringExtra("good_id").length() > 0);
    }

    @Test
    public void orgTeasListsTeachersOrTellsThereAreNone() {
        OrgTeasActivity_ a = open(OrgTeasActivity_.class, "owner", "2002");
        ListView teas = (ListView) a.findViewById(R.id.teas_forms_ll);
        assertTrue(TestServer.waitFor(() -> teas.getAdapter() != null));
        assertEquals(2, teas.getAdapter().getCount());
        tapFirstRow(teas, R.id.teas);
        assertEquals("3003", started(a, TeaDetailActivity_.class).getStringExtra("owner"));

        // An owner with no teachers gets no list; the screen toasts instead, which is what
        // TestServer.toasted checks.
        open(OrgTeasActivity_.class, "owner", "2999");
        assertTrue(TestServer.toasted("暂无老师"));
    }

    @Test
    public void teaDetailShowsTeacherGoodsCommentsAndOrg() {
        TeaDetailActivity_ a = open(TeaDetailActivity_.class, "owner", "3004");
        assertTrue(TestServer.waitFor(() -> text(a, R.id.tea_name).length() > 0));
        assertEquals("陈佳", text(a, R.id.tea_name));
        // The tag line is compared in full, label included.
        assertEquals("教学特点：暂无", text(a, R.id.tea_tag));
        assertEquals(View.VISIBLE, a.findViewById(R.id.org_rl).getVisibility());
        assertEquals("蓝鲸运动馆", text(a, R.id.org_name));
        // Only a lower bound on the number of comment rows is checked.
        assertTrue(((ViewGroup) a.findViewById(R.id.common_details_ll)).getChildCount() >= 2);

        // The intro tab swaps the panels: the intro becomes visible and the tag line is set to
        // GONE.
        a.findViewById(R.id.intro).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tea_intro).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tea_tag).getVisibility());

        Toolbar toolbar = (Toolbar) a.findViewById(R.id.detail_toolbar);
        TestServer.waitFor(() -> toolbar.getMenu().findItem(R.id.action_favorite) != null);
        // This teacher is not a favourite to begin with, so the same action adds the favourite
        // here, the reverse of the org test.
        assertFalse(a.heart);
        toolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        assertTrue(TestServer.waitFor(() -> favToast("收藏成功")));
        assertTrue(a.heart);

        ListView goods = (ListView) a.findViewById(R.id.goods_forms_ll);
        tapFirstRow(goods, R.id.goods);
        // The unqualified GoodsDetailActivity_ resolves to the class in this test's package, not
        // to the one in the good package that the OrgGoods test expects.
        assertEquals("106", started(a, GoodsDetailActivity_.class).getStringExtra("good_id"));
        a.findViewById(R.id.org_rl).performClick();
        // The org row opens OrgDetail with org_id, the key OrgDetail reads, rather than owner.
        assertEquals("2002", started(a, OrgDetailActivity_.class).getStringExtra("org_id"));
    }
}
