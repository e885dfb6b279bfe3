/*
 * Opens each special-topic screen with an id and a describe extra and checks that tapping a row
 * starts the matching detail screen with that item's id. tap waits until the server's rows have
 * arrived in exactly the expected number, lays the list out so that every position has a view
 * holder, and clicks one row. The goods list puts a header and a footer around its items, while
 * the article and video lists each show one row before the tapped one.
 */
package com.brasaro.user.activity.special;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.art.EduDetailActivity_;
import com.brasaro.user.activity.good.GoodsDetailActivity_;
import com.brasaro.user.activity.video.VideoDetailListActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A special topic's goods, articles or videos, each row opening its own detail screen. */
@RunWith(RobolectricTestRunner.class)
public class SpecialScreensTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    private static <T extends Activity> T open(Class<T> screen, String id) {
        // Every special screen reads its topic from the "id" extra; the same "describe" text is
        // passed to all three.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id).putExtra("describe", "专题");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent tap(Activity activity, RecyclerView list, int position, int expectedCount) {
        // Waiting for an exact count rather than a minimum also catches rows that were added twice
        // or left out.
        assertTrue(TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expectedCount));
        // Without a manual measure and layout no rows are bound, and
        // findViewHolderForAdapterPosition would return null; 8000 pixels tall leaves room for
        // every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The start queued by the click is taken from the shadow, which also removes it from the
        // queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void specialListsItsGoodsUnderTheHeader() {
        SpecialActivity_ activity = open(SpecialActivity_.class, "1");
        RecyclerView list = activity.goods_data_recyclerView;
        // header, three goods, footer
        Intent next = tap(activity, list, 2, 5);
        // Position 2 is the second goods row, because position 0 is the header.
        assertEquals("亲子游泳体验课", ((TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.goods_name)).getText().toString());
        assertEquals(GoodsDetailActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("105", next.getStringExtra("good_id"));
    }

    @Test
    public void specialArtListsItsArticles() {
        SpecialArtActivity_ activity = open(SpecialArtActivity_.class, "2");
        // With three rows, position 1 is the middle one.
        Intent next = tap(activity, activity.recyclerView_special_art, 1, 3);
        assertEquals(EduDetailActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("502", next.getStringExtra("article_id"));
    }

    @Test
    public void specialVideoListsItsVideos() {
        SpecialVideoActivity_ activity = open(SpecialVideoActivity_.class, "3");
        RecyclerView list = activity.recyclerView_special_art;
        Intent next = tap(activity, list, 1, 3);
        assertEquals(VideoDetailListActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("704", next.getStringExtra("lesson_id"));
    }
}
