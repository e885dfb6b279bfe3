/*
 * Opens three good-package screens directly and checks what they load from the test server. The
 * categories screen has two RecyclerViews: picking a top category refills the child list, and
 * tapping a child opens GoodsAndOrgsActivity_ with its cat id. The map screen takes its centre
 * from coordinates cached as strings and keeps the loaded goods in a private field read by
 * reflection. It shows an info panel for a tapped marker. The teachers screen fills a ListView for
 * an owner, or shows a toast when the owner has no teachers.
 */
package com.brasaro.user.activity.good;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens of the good package that nothing in the app starts: categories, nearby map, an organisation's teachers. */
@RunWith(RobolectricTestRunner.class)
public class AllCatsMapTeasTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Test
    public void allCatsShowsChildrenOfTheChosenCategoryAndOpensTheFilteredList() {
        AllCatsActivity_ activity = Robolectric.buildActivity(AllCatsActivity_.class).setup().get();
        RecyclerView cats = activity.activity_all_cats_2;
        RecyclerView children = activity.activity_all_cats_gv_3;
        // Three top categories load, and the child list already holds the two children of the
        // first one.
        assertTrue(TestServer.waitFor(() -> cats.getAdapter().getItemCount() == 3));
        assertEquals(2, children.getAdapter().getItemCount());

        // Choosing the second category puts 游泳 first among its children; its second child carries
        // cat id "22".
        row(cats, 1).performClick();
        assertEquals("游泳", ((TextView) row(children, 0).findViewById(R.id.all_cat_3_name)).getText().toString());
        row(children, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsAndOrgsActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("22", next.getStringExtra("cat"));
    }

    @Test
    public void goodsMapMarksNearbyGoodsAndATappedOneOpensTheGood() throws Exception {
        // the position the welcome screen caches
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("latitude", "39.9841");
        cache.put("longitude", "116.4802");
        GoodsMapActivity activity = Robolectric.buildActivity(GoodsMapActivity.class).setup().get();
        // goods stays null until the nearby reply; 14 goods come back for this position.
        assertTrue(TestServer.waitFor(() -> goods(activity) != null));
        assertEquals(14, goods(activity).size());
        // the engine draws nothing here, so the test taps a marker of the form the screen adds: the nearest good's
        Marker nearest = activity.mapView.getMap().addMarker(new MarkerOptions().title("亲子游泳体验课").snippet("0")
                .position(new LatLng(39.9841, 116.4802)));
        // The listener is called directly with that marker; it fills the panel from the goods list
        // and makes it visible.
        activity.onMarkerClick(nearest);
        assertEquals(View.VISIBLE, activity.mMarkerInfoLy.getVisibility());
        assertEquals("亲子游泳体验课", ((TextView) activity.findViewById(R.id.little_goods_name)).getText().toString());
        assertEquals("北京市朝阳区望京西路48号", ((TextView) activity.findViewById(R.id.little_goods_address)).getText().toString());
        // Tapping the panel opens the detail of the marked good, 105.
        activity.mMarkerInfoLy.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("105", next.getStringExtra("good_id"));
    }

    @Test
    public void goodsMapBeforeAnyPositionIsCachedStillListsTheGoods() {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.remove("latitude");
        cache.remove("longitude");
        // A null intent and no cached position; the test passes once the goods list is filled all
        // the same.
        GoodsMapActivity activity = TestServer.open(GoodsMapActivity.class, null);
        assertTrue(TestServer.waitFor(() -> goods(activity) != null));
    }

    @Test
    public void orgTeasListsTheTeachersAndOpensOne() {
        OrgTeasActivity_ activity = Robolectric.buildActivity(OrgTeasActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), OrgTeasActivity_.class).putExtra("owner", "2001")).setup().get();
        ListView list = activity.teas_forms_ll;
        assertTrue(TestServer.waitFor(() -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row for position 1 without any layout
        // pass.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("李明远", ((TextView) row.findViewById(R.id.little_teas_name)).getText().toString());
        row.findViewById(R.id.teas).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeaDetailActivity_.class.getName(), next.getComponent().getClassName());
        // The teacher's own id travels on as owner.
        assertEquals("3002", next.getStringExtra("owner"));
    }

    @Test
    public void orgTeasWithoutTeachersSaysSo() {
        OrgTeasActivity_ activity = Robolectric.buildActivity(OrgTeasActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), OrgTeasActivity_.class).putExtra("owner", "9999")).setup().get();
        // For an owner with no teachers, a toast appears and the adapter is never set.
        assertTrue(TestServer.toasted("暂无老师"));
        assertEquals(null, activity.teas_forms_ll.getAdapter());
    }

    /**
     * A 480×4000 area binds every row of these short lists. findViewHolderForAdapterPosition
     * returns null for an unbound position, and .itemView would then throw.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The field is looked up on GoodsMapActivity itself, where it is declared. Reflection failures
     * become unchecked, so the waitFor lambdas can call this helper.
     */
    private static List<?> goods(GoodsMapActivity activity) {
        try {
            Field f = GoodsMapActivity.class.getDeclaredField("goods");
            f.setAccessible(true);
            return (List<?>) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
