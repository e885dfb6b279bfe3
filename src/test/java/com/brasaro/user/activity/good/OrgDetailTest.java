/*
 * Robolectric tests for the organisation and teacher detail screens, run against the data served
 * under the TestServer rule. They reuse `signIn` and `started` from GoodsDetailTest and `waitFor`
 * and `row` from GoodsSearchTest. Each test opens a screen with `TestServer.open` and waits for
 * the server-filled views. It then taps controls and checks the next started activity's class or
 * extras, or the latest toast after a favourite toggle. Favourites are toggled through toolbar
 * menu items. When signed out, the toggle starts the login screen instead.
 */
package com.brasaro.user.activity.good;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.LoginActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.brasaro.user.activity.good.GoodsDetailTest.signIn;
import static com.brasaro.user.activity.good.GoodsDetailTest.started;
import static com.brasaro.user.activity.good.GoodsSearchTest.row;
import static com.brasaro.user.TestServer.open;
import static com.brasaro.user.TestServer.text;
import static com.brasaro.user.activity.good.GoodsSearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Organisation detail with favourite, its introduction, gallery, goods list and map; teacher detail with favourite. */
@RunWith(RobolectricTestRunner.class)
public class OrgDetailTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    /**
     * Builds the row through the adapter with no recycled view instead of looking for a laid-out
     * child, so the position need not be on screen. The click reaches whatever listener getView
     * set on that child.
     */
    static void tap(ListView list, int position, int id) {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    /**
     * Clicks first and then takes the next started intent, which is null if the click started
     * nothing.
     */
    private static Intent next(Activity from, int clicked) {
        from.findViewById(clicked).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Runs the menu item by its id through the toolbar's menu, as a tap on it would, without
     * needing an action view.
     */
    private static void favourite(Activity a, int toolbar) {
        ((Toolbar) a.findViewById(toolbar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
    }

    @Test
    public void orgDetailWithItsPages() {
        // Signs in as user A, whose favourites include this organisation and teacher 3001.
        signIn();
        OrgDetailActivity_ org = open(OrgDetailActivity_.class, new Intent().putExtra("org_id", "2001"));
        ListView goods = (ListView) org.findViewById(R.id.goods_forms_ll);
        ListView teas = (ListView) org.findViewById(R.id.teas_forms_ll);
        // Both lists are filled from the server reply, so the test waits for both adapters before
        // counting.
        assertTrue(waitFor(() -> goods.getAdapter() != null && teas.getAdapter() != null));
        assertEquals("彩虹艺术中心", text(org, R.id.name));
        assertEquals(3, goods.getAdapter().getCount());
        assertEquals(2, teas.getAdapter().getCount());
        tap(goods, 0, R.id.goods);
        assertEquals(GoodsDetailActivity_.class, started(org));
        tap(teas, 1, R.id.teas);
        assertEquals(TeaDetailActivity_.class, started(org));

        favourite(org, R.id.detail_toolbar); // a favourite of user A: off
        // 取消收藏 confirms the favourite was removed and 收藏成功 that it was added. Each toggle is
        // awaited, because the toast follows the server reply.
        assertTrue(waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast())));
        favourite(org, R.id.detail_toolbar);
        assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));

        Activity intro = open(OrgIntroActivity_.class, next(org, R.id.jianjie));
        ViewGroup introBox = (ViewGroup) intro.findViewById(R.id.org_intro);
        // A single child view in the intro container is the rendered introduction.
        assertTrue(waitFor(() -> introBox.getChildCount() == 1));

        Activity gallery = open(OrgGalleryActivity_.class, next(org, R.id.xiangce));
        ViewGroup photos = (ViewGroup) gallery.findViewById(R.id.org_gallery);
        // Each photo adds a picture and a title, so more than two children means at least one
        // photo plus another view was added.
        assertTrue(waitFor(() -> photos.getChildCount() > 2)); // a picture and its title each

        Intent where = next(org, R.id.weizhi);
        // The intent's target class is checked before that screen is opened with the same intent.
        assertEquals(OrgMapActivity.class.getName(), where.getComponent().getClassName());
        Activity map = open(OrgMapActivity.class, where);
        assertEquals("北京北京市海淀区中关村大街27号3层", text(map, R.id.org_map_address));

        Intent more = next(org, R.id.more_goods); // every goods of the org
        assertEquals(GoodsAndOrgsActivity_.class.getName(), more.getComponent().getClassName());
        // The owner extra carries organisation 2001, so the result screen lists only that
        // organisation's goods.
        assertEquals("2001", more.getStringExtra("owner"));

        Activity list = open(OrgGoodsActivity_.class, next(org, R.id.more_teas));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.little_goods_list_recyclerView);
        // The seven rows come from the server. The last one still opens a goods detail.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 7));
        row(rows, 6).performClick();
        assertEquals(GoodsDetailActivity_.class, started(list));
    }

    @Test
    public void favouritesNeedSignIn() {
        // No signIn call here, so the favourite action below has no user to act for.
        OrgDetailActivity_ org = open(OrgDetailActivity_.class, new Intent().putExtra("org_id", "2002"));
        assertTrue(waitFor(() -> text(org, R.id.name).equals("蓝鲸运动馆")));
        favourite(org, R.id.detail_toolbar);
        // Signed out, the favourite action opens LoginActivity_ instead of sending a request.
        assertEquals(LoginActivity_.class, started(org));

        TeaDetailActivity_ tea = open(TeaDetailActivity_.class, new Intent().putExtra("owner", "3004"));
        assertTrue(waitFor(() -> text(tea, R.id.tea_name).equals("陈佳")));
        assertEquals("教学特点：暂无", text(tea, R.id.tea_tag)); // a teacher without a tag
        favourite(tea, R.id.comm_toolbar);
        assertEquals(LoginActivity_.class, started(tea));
    }

    @Test
    public void teacherDetailWithFavourite() {
        signIn();
        TeaDetailActivity_ tea = open(TeaDetailActivity_.class, new Intent().putExtra("owner", "3001"));
        assertTrue(waitFor(() -> text(tea, R.id.tea_name).equals("王晓月")));
        assertEquals("彩虹艺术中心", text(tea, R.id.org_name));
        ListView goods = (ListView) tea.findViewById(R.id.goods_forms_ll);
        assertEquals(4, goods.getAdapter().getCount()); // 101, 102, 109, 113
        tap(goods, 0, R.id.goods);
        assertEquals(GoodsDetailActivity_.class, started(tea));
        // The organisation row links to the teacher's organisation, 2001, the one named above.
        Intent org = next(tea, R.id.org_rl);
        assertEquals("2001", org.getStringExtra("org_id"));

        favourite(tea, R.id.comm_toolbar); // a favourite of user A: off, then on again
        assertTrue(waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast())));
        favourite(tea, R.id.comm_toolbar);
        assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));

        // another teacher opened above does not change this one
        TeaDetailActivity_ other = open(TeaDetailActivity_.class, new Intent().putExtra("owner", "3002"));
        assertTrue(waitFor(() -> text(other, R.id.tea_name).equals("李明远")));
        // The first screen still shows its own teacher after the second has loaded, so the two
        // screens do not share teacher data.
        assertEquals("王晓月", text(tea, R.id.tea_name));
    }
}
