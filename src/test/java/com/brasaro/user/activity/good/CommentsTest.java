/*
 * Tests the comment screens against the test server, using signIn and state from GoodsDetailTest
 * and waitFor from GoodsSearchTest. The statistics test gathers the four tab lists from whichever
 * fragments have views, then compares each list's count. The edit tests close earlier screens and
 * open CommentEditActivity_ with a bundle like the one the detail screen sends. They follow each
 * submit through dialogs, toasts and the server state. That includes the edit bundle the detail
 * screen builds once a comment exists.
 */
package com.brasaro.user.activity.good;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.brasaro.user.activity.good.GoodsDetailTest.signIn;
import static com.brasaro.user.activity.good.GoodsDetailTest.state;
import static com.brasaro.user.TestServer.closeAll;
import static com.brasaro.user.TestServer.open;
import static com.brasaro.user.activity.good.GoodsSearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments with their statistics in four tabs; writing and editing a comment with its ratings. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Test
    public void fourTabsWithStatistics() {
        CommentsActivity_ screen = open(CommentsActivity_.class, new Intent().putExtra("good_id", "101"));
        List<RecyclerView> tabs = new ArrayList<>();
        // The list is rebuilt on every poll, because fragments attach over time and those without
        // a view yet are skipped. The wait ends only when four exist and the last has rows.
        assertTrue(waitFor(() -> {
            tabs.clear();
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null) {
                    tabs.add((RecyclerView) f.getView().findViewById(R.id.comments_list_recyclerView));
                }
            }
            return tabs.size() == 4 && tabs.get(3).getAdapter().getItemCount() > 0;
        }));
        assertEquals("共有8人评论", ((TextView) screen.findViewById(R.id.total_ren)).getText().toString());
        // The three score tabs add up to the total: 4 + 2 + 2 = 8.
        int[] counts = {8, 4, 2, 2}; // all, good, middle, bad
        for (int i = 0; i < 4; i++) {
            RecyclerView list = tabs.get(i);
            // Each tab loads on its own, so each is awaited before its count is read.
            assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
            assertEquals(counts[i], list.getAdapter().getItemCount());
        }
    }

    /**
     * Reads the standard message view of an alert dialog.
     */
    private static String message(android.app.Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The comment editor; the screens opened before it are closed, as a user leaves them. */
    private static CommentEditActivity_ editor(Bundle bundle) {
        // Closing first leaves the editor as the only screen open.
        closeAll();
        return open(CommentEditActivity_.class, new Intent().putExtra("bundle", bundle));
    }

    private static Bundle goodsComment() {
        Bundle b = new Bundle();
        b.putString("type", "goods_comment");
        b.putString("good_id", "111");
        b.putString("name", "趣味数学思维");
        b.putString("price", "免费");
        return b;
    }

    @Test
    public void writeThenEditAComment() throws Exception {
        signIn();
        CommentEditActivity_ edit = editor(goodsComment());
        assertEquals("趣味数学思维", ((TextView) edit.findViewById(R.id.order_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.comment)).setText("老师很耐心");
        // The middle choice is stored as score "2", as the end of this test checks; the overall
        // rating is set to 4 stars.
        edit.findViewById(R.id.mid_comment).performClick();
        edit.total_server_star.setRating(4);
        edit.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("评论成功", message(done));
        // Confirming the dialog starts the goods detail and finishes the editor.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null));
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(GoodsDetailActivity_.class.getName(), back.getComponent().getClassName());
        assertTrue(edit.isFinishing());
        String s = state();
        assertTrue(s.contains("老师很耐心"));

        // the detail now offers to edit it, prefilled
        GoodsDetailActivity_ detail = open(GoodsDetailActivity_.class, back);
        assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.btn_gopay)).getText().toString().equals("修改评论")));
        detail.findViewById(R.id.btn_gopay).performClick();
        // The detail's bundle reopens the editor with the earlier text and 4 stars already filled
        // in.
        CommentEditActivity_ again = editor(shadowOf(detail).getNextStartedActivity().getBundleExtra("bundle"));
        assertEquals("老师很耐心", ((EditText) again.findViewById(R.id.comment)).getText().toString());
        assertEquals(4f, again.total_server_star.getRating(), 0.01);
        ((EditText) again.findViewById(R.id.comment)).setText("老师很耐心，孩子喜欢");
        again.findViewById(R.id.btn_next).performClick();
        // The first dialog stays the latest until the edit reply arrives, so the test waits for a
        // different one.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != done));
        assertEquals("修改评论成功", message(ShadowDialog.getLatestDialog()));
        assertTrue(state().contains("老师很耐心，孩子喜欢"));
        // The edited comment is the last entry of goods_comments and keeps the middle score.
        JSONArray all = new JSONObject(state()).getJSONArray("goods_comments");
        assertEquals("2", all.getJSONObject(all.length() - 1).getString("score")); // the middle score it shows
    }

    @Test
    public void emptyCommentRefusalAndNotSignedIn() {
        CommentEditActivity_ guest = editor(goodsComment());
        ((EditText) guest.findViewById(R.id.comment)).setText("好");
        guest.findViewById(R.id.btn_next).performClick();
        // As a guest the refusal comes with the server reply, hence the wait.
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));

        signIn();
        CommentEditActivity_ edit = editor(goodsComment());
        // An empty comment is refused at once, before any request, and the button stays clickable.
        edit.findViewById(R.id.btn_next).performClick();
        assertEquals("请填写评价！", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.findViewById(R.id.btn_next).isClickable());
        ((EditText) edit.findViewById(R.id.comment)).setText("好");
        edit.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));

        // a second comment on the same goods is refused; the button stays usable, one message per reply
        CommentEditActivity_ twice = editor(goodsComment());
        ((EditText) twice.findViewById(R.id.comment)).setText("再评一次");
        // The loop runs twice: each click must raise exactly one new toast and leave the button
        // usable.
        for (int i = 1; i <= 2; i++) {
            int toasts = ShadowToast.shownToastCount();
            twice.findViewById(R.id.btn_next).performClick();
            assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts));
            // This extra wait lets any further reply to the same click arrive before the toast
            // count is checked again.
            TestServer.waitFor(() -> true);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("您已经评论过了", ShadowToast.getTextOfLatestToast());
            assertTrue(twice.findViewById(R.id.btn_next).isClickable());
        }
    }
}
