/*
 * Covers the contact-choice and confirm steps of signing up for a good, and the message list, each
 * opened through TestServer.open with user A's token stored. goods builds the extras both sign-up
 * screens read, namely the good id, model 3001, sell_index 0 and a count, so the tests can check
 * that the contact screen passes them on to the confirm screen. RecyclerView rows are reached by
 * forcing a measure and layout first, and dialogs are reached through ShadowDialog's latest
 * dialog. Some tests remove the token after setUp to check the signed-out replies.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.brasaro.user.TestServer.open;
import static com.brasaro.user.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older (flat) sign-up steps 2 and 3, SignupContact and SignupSure, and the flat message list. */
@RunWith(RobolectricTestRunner.class)
public class FlatSignupScreensTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Before
    public void setUp() {
        ACache.get(RuntimeEnvironment.getApplication()).put("token", "tok-a-1001");
    }

    private static Intent goods(Class<?> c, String goodId, String num) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("good_id", goodId)
                .putExtra("model", "3001").putExtra("sell_index", "0").putExtra("num", num);
    }

    private SignupContactActivity_ openContacts() {
        return open(SignupContactActivity_.class, goods(SignupContactActivity_.class, "101", "1"));
    }

    /**
     * RecyclerView has children only after layout. With the list at the top and sized 480 by 2000,
     * child i is the row for position i.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(i);
    }

    /**
     * Opens the add dialog from its button, fills in the name and the phone, and confirms it. The
     * final waitFor has a condition that holds at once, so its result carries nothing and is
     * ignored.
     */
    private static AlertDialog addContactDialog(SignupContactActivity_ a, String name, String tel) {
        a.findViewById(R.id.action_add_contact_btn).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText(name);
        ((EditText) d.findViewById(R.id.editText2)).setText(tel);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> true);
        return d;
    }

    @Test
    public void contactsListPicksDefaultLetsUserChangeItAndGoesOn() {
        SignupContactActivity_ a = openContacts();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.signup_contact_list);
        // User A has two saved contacts, and the first one is shown as the default choice.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("李小雨", text(a, R.id.select_name));

        // Tapping the second row makes that contact the chosen one.
        row(list, 1).performClick();
        assertTrue(TestServer.waitFor(() -> text(a, R.id.select_name).equals("王奶奶")));

        addContactDialog(a, "赵阿姨", "13500000005");
        // Adding a contact grows the list to three but leaves the choice alone, as the name and
        // tel passed on below show.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3));

        a.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SignupSureActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("王奶奶", next.getStringExtra("name"));
        assertEquals("13700000003", next.getStringExtra("tel"));
        // good_id and model are passed on unchanged from the Intent the contact screen was opened
        // with.
        assertEquals("101", next.getStringExtra("good_id"));
        assertEquals("3001", next.getStringExtra("model"));
    }

    @Test
    public void contactFormAndMissingContactsAreRefused() {
        SignupContactActivity_ a = openContacts();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.signup_contact_list);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2));
        addContactDialog(a, "", "13500000005");
        // An empty name is refused by the dialog, with no wait needed before reading the toast.
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        addContactDialog(a, "赵阿姨", "1350000");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

        ACache.get(RuntimeEnvironment.getApplication()).remove("token");
        // Signed out, the screen loads no contacts, so going on is refused for lack of a chosen
        // contact.
        SignupContactActivity_ out = openContacts();
        assertTrue(TestServer.toasted("请先登录"));
        out.findViewById(R.id.btn_next).performClick();
        assertEquals("请添加联系人", ShadowToast.getTextOfLatestToast());
    }

    private SignupSureActivity_ openSure(String goodId, String num) {
        // The name and tel are passed the way the contact screen passes them on.
        Intent i = goods(SignupSureActivity_.class, goodId, num).putExtra("name", "王奶奶").putExtra("tel", "13700000003");
        SignupSureActivity_ a = open(SignupSureActivity_.class, i);
        // The good's name appearing shows the order details have loaded.
        assertTrue(TestServer.waitFor(() -> text(a, R.id.goodsnameTV).length() > 0));
        return a;
    }

    @Test
    public void sureShowsTheOrderAndSavesIt() {
        SignupSureActivity_ a = openSure("101", "1");
        assertEquals("王奶奶", text(a, R.id.nameTV));
        assertEquals("王晓月", text(a, R.id.teacherTV));
        assertEquals(View.VISIBLE, a.findViewById(R.id.teacherTV).getVisibility());
        a.findViewById(R.id.btn_next).performClick();
        assertTrue(TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyOrdersActivity_.class.getName(), next.getComponent().getClassName());
        // The extra defaults to true here, so a missing tag_back would fail this check.
        assertFalse(next.getBooleanExtra("tag_back", true));
    }

    @Test
    public void sureTellsWhenPlacesRunOutOrTheSaveFails() {
        // Good 102 with a count of 2 gets the places-run-out reply, shown as an AlertDialog.
        // Confirming it goes back to that good's detail screen.
        SignupSureActivity_ a = openSure("102", "2");
        a.findViewById(R.id.btn_next).performClick();
        // The wait checks the dialog's type because the latest dialog is cast to AlertDialog right
        // after.
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog full = (AlertDialog) ShadowDialog.getLatestDialog();
        full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> true);
        Intent back = shadowOf(a).getNextStartedActivity();
        // The unqualified GoodsDetailActivity_ is the one in this test's package.
        assertEquals(GoodsDetailActivity_.class.getName(), back.getComponent().getClassName());
        assertEquals("102", back.getStringExtra("good_id"));

        // C-29: any other reply (here: signed out) takes the wait dialog away and says why
        SignupSureActivity_ b = openSure("101", "1");
        // The token is removed after the screen has loaded, so only the save request goes out
        // signed out.
        ACache.get(RuntimeEnvironment.getApplication()).remove("token");
        b.findViewById(R.id.btn_next).performClick();
        // The wait dialog shows as soon as the button is clicked, before any reply.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(TestServer.toasted("请先登录"));
        // The wait's own result is not asserted; the assertFalse after it does the check.
        TestServer.waitFor(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
    }

    @Test
    public void messagesListDeleteAndRefresh() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MessageActivity_.class);
        MessageActivity_ a = open(MessageActivity_.class, i);
        ListView list = (ListView) a.findViewById(R.id.activity_message_list);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 3));
        // Row 1 is inflated from the adapter, and clicking its child 1 deletes that message,
        // leaving two.
        ViewGroup second = (ViewGroup) list.getAdapter().getView(1, null, list);
        second.getChildAt(1).performClick();
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));

        a.findViewById(R.id.supermarket_click).performClick();
        // The refresh toast is shown at once, so it is read without a wait.
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());

        ACache.get(RuntimeEnvironment.getApplication()).remove("token");
        // The same Intent is reused, this time with the token removed.
        open(MessageActivity_.class, i);
        assertTrue(TestServer.toasted("请先登录"));
    }
}
