/*
 * Drives the card bag screen against the local test server, with the user chosen by the token
 * placed in ACache before the screen opens. One user has three cards, and the first holds two
 * codes. Tapping that card's order starts the codes screen, and a tap there leads on to the order
 * detail for order 7003. A second user has no cards, so the empty view shows. The last case swaps
 * in a token the server rejects and checks that a refresh still ends.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card bag: orders with codes still to use, and an order's codes. */
@RunWith(RobolectricTestRunner.class)
public class CardbagTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    /**
     * The token has to be cached before the activity opens, because the screen's first load goes
     * out as soon as it starts; no intent is passed to TestServer.open.
     */
    private CardbagActivity_ openAs(String token) {
        ACache.get(BrasaroApplication.getInstance()).put("token", token);
        return TestServer.open(CardbagActivity_.class, null);
    }

    @Test
    public void cardsAndAnOrdersCodes() {
        CardbagActivity_ bag = openAs("tok-a-1001");
        RecyclerView list = bag.activity_cardbag_list;
        // Rows only arrive after the server replies, so the count is polled; three means all of
        // this user's cards are in.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3));
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt would
        // return null without these two calls; a full 1080 by 1920 window holds all three rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0);
        assertEquals("2", ((TextView) first.findViewById(R.id.count)).getText().toString());
        // The click goes to the order area inside the row, not to the row itself. It starts the
        // codes screen, which the shadow records instead of launching.
        first.findViewById(R.id.me_cardbag_order).performClick();

        Intent codes = shadowOf(bag).getNextStartedActivity();
        // The recorded intent is replayed into a fresh codes screen, so that screen gets the same
        // extras the card bag set.
        ActivityController<MyCardbagDetailsActivity_> c = TestServer.track(Robolectric.buildActivity(MyCardbagDetailsActivity_.class, codes).setup());
        LinearLayout shown = (LinearLayout) c.get().findViewById(R.id.order_codes);
        assertEquals(2, shown.getChildCount());
        // Each code is shown in groups of four digits, and every group is followed by a space,
        // which is why the expected text ends in a space.
        assertEquals("3184 0251 1520 ", ((TextView) shown.getChildAt(0)).getText().toString());
        c.get().findViewById(R.id.click).performClick();
        Intent detail = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MyOrdersDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("7003", detail.getStringExtra("order_id"));
    }

    @Test
    public void emptyCardbag() {
        CardbagActivity_ bag = openAs("tok-b-1002");
        // This user has no cards, so the wait is on the empty view becoming visible rather than on
        // a row count.
        assertTrue(TestServer.waitFor(() -> bag.cardbag_null.getVisibility() == View.VISIBLE));
        assertEquals(0, bag.activity_cardbag_list.getAdapter().getItemCount());
    }

    @Test
    public void aRefusedRefreshClosesTheHeader() {
        CardbagActivity_ bag = openAs("tok-a-1001");
        assertTrue(TestServer.waitFor(() -> bag.activity_cardbag_list.getAdapter().getItemCount() == 3));
        // The token is replaced after the first load, so only the refresh goes out under a token
        // the server rejects.
        ACache.get(BrasaroApplication.getInstance()).put("token", "tok-gone"); // signed out meanwhile
        bag.swipe_container.autoRefresh();
        // Waiting with frames rather than waitFor lets the header animate while the rejected reply
        // arrives; that reply empties the list, so the empty view shows.
        assertTrue(TestServer.frames(() -> bag.cardbag_null.getVisibility() == View.VISIBLE));
        assertTrue(TestServer.frames(() -> !bag.swipe_container.isRefreshing()));
        long closed = SystemClock.uptimeMillis() + 3500; // the header takes 3 s to close
        // The result is not asserted. The call only runs frames until the close has had time to
        // finish, so the header's animation completes inside this test.
        TestServer.frames(() -> SystemClock.uptimeMillis() > closed);
    }
}
