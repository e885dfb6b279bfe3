/*
 * Checks the favourites screen, which holds one FavgoodFragment_ per kind, told apart by an isfav
 * argument from 1 to 4. Helpers find a kind's fragment, count its rows, or lay out its list to
 * reach a row view. One user has two favourites of each kind: tapping each kind's first row must
 * start that kind's detail screen with the right id extra, and edit mode then shows delete buttons
 * that each remove a single row. A second user has empty kinds, which show the none text.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.art.EduDetailActivity_;
import com.brasaro.user.activity.good.GoodsDetailActivity_;
import com.brasaro.user.activity.good.OrgDetailActivity_;
import com.brasaro.user.activity.good.TeaDetailActivity_;
import com.brasaro.user.fragment.FavgoodFragment_;
import com.brasaro.user.util.ACache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites in their four kinds: open an item, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private ActivityController<FavoritesActivity_> controller;

    @Rule
    public final TestRule server = TestServer.eachTest();

    private FavoritesActivity_ openAs(String token) {
        ACache.get(BrasaroApplication.getInstance()).put("token", token);
        controller = TestServer.track(Robolectric.buildActivity(FavoritesActivity_.class).setup());
        return controller.get();
    }

    /**
     * Matches on the string form of kind, because the argument is stored as a string. Returns null
     * if no such fragment is attached yet.
     */
    private static FavgoodFragment_ tab(FavoritesActivity_ a, int kind) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavgoodFragment_ && String.valueOf(kind).equals(f.getArguments().getString("isfav"))) {
                return (FavgoodFragment_) f;
            }
        }
        return null;
    }

    private static int rows(FavoritesActivity_ a, int kind) {
        FavgoodFragment_ f = tab(a, kind);
        // -1 stands for a missing fragment, so a waitFor condition can run before every tab
        // exists; it stays false instead of throwing.
        return f == null ? -1 : f.favorite_list_recyclerView.getAdapter().getItemCount();
    }

    /**
     * Lays the list out in a full-screen window first, because a RecyclerView has no child views
     * until then; tab must not return null here.
     */
    private static View row(FavoritesActivity_ a, int kind, int i) {
        RecyclerView list = tab(a, kind).favorite_list_recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    @Test
    public void openEachKindThenEditAndDelete() {
        FavoritesActivity_ a = openAs("tok-a-1001");
        assertTrue(TestServer.waitFor(() -> rows(a, 1) == 2 && rows(a, 2) == 2 && rows(a, 3) == 2 && rows(a, 4) == 2));
        // The three arrays are indexed by kind minus one: kind 1 leads to GoodsDetailActivity_
        // with good_id 101, and kind 4 leads to EduDetailActivity_ with article_id 501.
        Class<?>[] screens = {GoodsDetailActivity_.class, TeaDetailActivity_.class, OrgDetailActivity_.class, EduDetailActivity_.class};
        String[] keys = {"good_id", "owner", "org_id", "article_id"};
        String[] ids = {"101", "3001", "2001", "501"};
        for (int kind = 1; kind <= 4; kind++) {
            row(a, kind, 0).performClick();
            // Each click's intent is taken before the next click, so the recorded starts are
            // checked in the same order as the clicks.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[kind - 1].getName(), next.getComponent().getClassName());
            assertEquals(ids[kind - 1], next.getStringExtra(keys[kind - 1]));
        }

        // Delete controls stay hidden until edit mode is on, and the edit button's text changes
        // when it is turned on.
        assertEquals(View.GONE, row(a, 1, 0).findViewById(R.id.lin_del).getVisibility());
        a.btn_edit.performClick();
        assertEquals("取消", a.btn_edit.getText().toString());
        assertEquals(View.VISIBLE, row(a, 1, 0).findViewById(R.id.lin_del).getVisibility());
        // Deleting the first row of kind 1 leaves one row and shows the success toast. Deleting
        // row 1 of kind 4 then shows that each row has its own delete, while kind 2 keeps both of
        // its rows.
        row(a, 1, 0).findViewById(R.id.btn_delete).performClick();
        assertTrue(TestServer.waitFor(() -> rows(a, 1) == 1));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        row(a, 4, 1).findViewById(R.id.btn_delete).performClick();
        assertTrue(TestServer.waitFor(() -> rows(a, 4) == 1));
        assertEquals(2, rows(a, 2));
    }

    @Test
    public void emptyKindsShowTheNoneText() {
        FavoritesActivity_ a = openAs("tok-b-1002");
        // This user has one favourite each in kinds 1 and 3 and none in kinds 2 and 4; the wait
        // also covers kind 4's none text becoming visible.
        assertTrue(TestServer.waitFor(() -> rows(a, 1) == 1 && rows(a, 3) == 1
                && tab(a, 4).getView().findViewById(R.id.text_nall).getVisibility() == View.VISIBLE));
        assertEquals(0, rows(a, 2));
        assertEquals(View.VISIBLE, tab(a, 2).getView().findViewById(R.id.text_nall).getVisibility());
        // The none text stays hidden in a kind that has rows.
        assertEquals(View.GONE, tab(a, 1).getView().findViewById(R.id.text_nall).getVisibility());
    }
}
