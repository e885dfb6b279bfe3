/*
 * Exercises the frequent-contacts screen against the local test server, for a user set by the
 * token and phone number cached before the screen opens. The add and edit form is a popup window:
 * form reaches it through the latest popup, and fill submits it. Rows are always read after laying
 * the list out. The cases cover the whole add, set-default, rename and delete cycle, refusals of a
 * new contact on the device and by the server, the user's own number standing in when no contacts
 * remain, and a refresh after the server has dropped the session.
 */
package com.brasaro.user.activity.myinfo;

import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Frequent contacts: add, edit, set default, delete. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /**
     * Set by openAs to the controller of the screen under test, which is registered through
     * TestServer.track.
     */
    private ActivityController<ContactActivity_> controller;

    @Rule
    public final TestRule server = TestServer.eachTest();

    /**
     * Both values are cached before setup, so the screen's first load already runs as this user;
     * the number is the one later shown masked on the own-number row.
     */
    private ContactActivity_ openAs(String token, String tel) {
        ACache cache = ACache.get(BrasaroApplication.getInstance());
        cache.put("token", token);
        cache.put("tel", tel);
        controller = TestServer.track(Robolectric.buildActivity(ContactActivity_.class).setup());
        return controller.get();
    }

    /**
     * Measures and lays out the list in a 1080 by 1920 window on every call, because a
     * RecyclerView has no child views until it is laid out and rows move after each reload.
     */
    private static RecyclerView laidOut(ContactActivity_ a) {
        RecyclerView list = a.activity_contact_list;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String name(ContactActivity_ a, int row) {
        View v = laidOut(a).getChildAt(row);
        // Returns null while that row has no view, so waitFor conditions can call it before the
        // list has that many rows.
        return v == null ? null : ((TextView) v.findViewById(R.id.me_contact_name)).getText().toString();
    }

    /**
     * The form is the application's latest popup window, so this must be called after the tap that
     * opens it; each new form replaces what it returns.
     */
    private static View form() {
        return shadowOf(BrasaroApplication.getInstance()).getLatestPopupWindow().getContentView();
    }

    private static void fill(View form, String name, String tel) {
        ((EditText) form.findViewById(R.id.editText1)).setText(name);
        ((EditText) form.findViewById(R.id.editText2)).setText(tel);
        // Always taps OK after typing, so each call is exactly one submission, and the form's own
        // checks run first.
        form.findViewById(R.id.contact_ok).performClick();
    }

    @Test
    public void addEditSetDefaultDelete() {
        ContactActivity_ a = openAs("tok-a-1001", "13800000001");
        assertTrue(TestServer.waitFor(() -> a.activity_contact_list.getAdapter().getItemCount() == 2));
        assertEquals("李小雨", name(a, 0));   // the default, first

        // The default box is cleared before saving, so the new contact does not become the default
        // and lands at row 2.
        a.findViewById(R.id.text_addetraction).performClick();
        ((CheckBox) form().findViewById(R.id.checkbox_default)).setChecked(false);
        fill(form(), "赵老师", "13600000009");
        assertTrue(TestServer.waitFor(() -> "赵老师".equals(name(a, 2))));

        // The wait is needed because the new order only shows once the server's reply reloads the
        // list.
        laidOut(a).getChildAt(1).performClick();   // 王奶奶 becomes the default
        assertTrue(TestServer.waitFor(() -> "王奶奶".equals(name(a, 0))));

        laidOut(a).getChildAt(2).findViewById(R.id.me_contact_edit).performClick();
        // Only the name changes and the number stays the same, so the row keeps index 2 and shows
        // its new name.
        fill(form(), "赵校长", "13600000009");
        assertTrue(TestServer.waitFor(() -> "赵校长".equals(name(a, 2))));

        laidOut(a).getChildAt(2).findViewById(R.id.me_contact_edit).performClick();
        // Deleting takes two taps: the form's delete button, then the positive button of the
        // confirmation dialog. The count falling back to 2 shows the added contact is gone.
        form().findViewById(R.id.delete_sure).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestServer.waitFor(() -> a.activity_contact_list.getAdapter().getItemCount() == 2));

        // the own number can be renamed only
        laidOut(a).getChildAt(1).findViewById(R.id.me_contact_edit).performClick();
        assertTrue(!form().findViewById(R.id.editText2).isEnabled()
                && form().findViewById(R.id.delete_sure).getVisibility() == View.GONE);
    }

    @Test
    public void wrongOrTakenNumbersAreRefused() {
        ContactActivity_ a = openAs("tok-a-1001", "13800000001");
        assertTrue(TestServer.waitFor(() -> a.activity_contact_list.getAdapter().getItemCount() == 2));
        a.findViewById(R.id.text_addetraction).performClick();
        fill(form(), "", "13600000009");
        // A blank name is caught on the device before any request is sent, so the latest toast can
        // be read at once.
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        fill(form(), "赵老师", "1360000");
        // A number of only seven digits is refused on the device as not a valid phone.
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        fill(form(), "赵老师", "13700000003");
        // A well-formed number that already belongs to a contact is refused only by the server's
        // reply, so the test waits for that toast.
        assertTrue(TestServer.toasted("联系人手机号已存在"));
        // After the refusal the popup stays open so the entry can be corrected, and no row is
        // added.
        assertTrue(shadowOf(BrasaroApplication.getInstance()).getLatestPopupWindow().isShowing());
        assertEquals(2, a.activity_contact_list.getAdapter().getItemCount());
    }

    @Test
    public void withoutContactsTheUserStandsIn() throws Exception {
        for (String id : new String[] {"803", "804"}) {
            // Both of this user's contacts are deleted through the server API before the screen
            // opens. Each response is read to its end so the request completes before the next
            // one.
            try (InputStream in = new URL(TestServer.start() + "/api/contact/delete?token=tok-b-1002&id=" + id).openStream()) {
                while (in.read() >= 0) {
                    // drain
                }
            }
        }
        ContactActivity_ a = openAs("tok-b-1002", "13900000002");
        // With no contacts left, the list shows a single row for the user under this name.
        assertTrue(TestServer.waitFor(() -> "我".equals(name(a, 0))));
        // The cached number keeps its first three and last four digits, with the middle masked:
        // 13900000002 becomes 139****0002.
        assertEquals("139****0002", ((TextView) laidOut(a).getChildAt(0).findViewById(R.id.me_contact_tel)).getText().toString());
    }

    @Test
    public void aRefusedRefreshClosesTheHeader() throws Exception {
        String token;
        // A new number is signed in through the SMS login endpoint. The reply is read whole with
        // the \A delimiter, and its token is taken from data.token.
        try (InputStream in = new URL(TestServer.start() + "/api/user/login_sms?tel=13600000066").openStream()) {
            token = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getString("token");
        }
        ContactActivity_ a = openAs(token, "13600000066");
        assertTrue(TestServer.waitFor(() -> "我".equals(name(a, 0))));
        new URL(TestServer.start() + "/__reset").openStream().close(); // the server forgets the new user's session
        a.swipe_container.autoRefresh();
        // With the session gone, the refresh reply brings the sign-in prompt toast. It is checked
        // with frames so the header keeps animating meanwhile.
        assertTrue(TestServer.frames(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(TestServer.frames(() -> !a.swipe_container.isRefreshing()));
        long closed = SystemClock.uptimeMillis() + 3500; // the header takes 3 s to close
        // The result is not asserted. The call only lets the close run to its end while this
        // activity is still the one under test.
        TestServer.frames(() -> SystemClock.uptimeMillis() > closed);
    }
}
