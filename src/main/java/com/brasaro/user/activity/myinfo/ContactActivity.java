/*
 * Manages the user's frequent contacts through a pull-to-refresh list and a popup form for adding
 * one. afterViews builds the popup, list and adapter and reads the cached token once into a field.
 * It then requests the list through ContactDataModel.getContact and registers five event handlers.
 * The ContactDataEvent handler fills the adapter. The add, delete, edit and set-default events
 * each start a new getContact, so every change appears by re-fetching the whole list rather than
 * patching it. A fresh popup is built each time the add text is clicked.
 */
package com.brasaro.user.activity.myinfo;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.ContactAdapter;
import com.brasaro.user.datamodel.ContactDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.ContactAddDataEvent;
import com.brasaro.user.event.ContactDataEvent;
import com.brasaro.user.event.ContactDefaultDataEvent;
import com.brasaro.user.event.ContactDelDataEvent;
import com.brasaro.user.event.ContactEditDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.ToastUtil;
import com.brasaro.user.util.Utils;

import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_contact)
public class ContactActivity extends ToolBarBaseActivity implements PtrHandler {
    /**
     * The add-contact popup. Each init_popwindow call replaces it, and the add handler dismisses
     * it after a successful reply.
     */
    private PopupWindow pw;
    /**
     * Null until the first successful reply, then replaced wholesale by each later one.
     */
    private ArrayList<JsonData> mListItems;

    private ContactAdapter contactAdapter;
    private LinearLayoutManager layoutManager;
    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    @ViewById(R.id.activity_contact_list)
    public RecyclerView activity_contact_list;
    public Toast toast;
    /**
     * Read once in afterViews and reused by every later request, including pull refreshes and the
     * popup's submit.
     */
    private String token;

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.contact_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "常用联系人", this);

        // This builds pw before any click can show it; nextClick builds a fresh one again just
        // before showing.
        init_popwindow();

        layoutManager = new LinearLayoutManager(this);
        activity_contact_list.setLayoutManager(layoutManager);
        contactAdapter = new ContactAdapter(this, mListItems, ContactAdapter.LAYOUT_HEADER_DEFAULT, ContactAdapter.LAYOUT_FOOTER_DEFAULT);
        activity_contact_list.setHasFixedSize(true);
        activity_contact_list.setAdapter(contactAdapter);
        activity_contact_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(ContactDataEvent contactdataevent) {
                JsonData datajson = contactdataevent.data.optJson("data");
                if (contactdataevent.data.optJson("meta").optString("code").equals("200")) {
                    // With no saved contacts, show the user as the default contact
                    if (datajson.length() <= 0) {
                        ACache mCache = ACache.get(getApplication());
                        // Builds a one-element JSON array from cached values. The name falls back
                        // to a fixed string when "mename" is missing, and default and zero are
                        // both "1". Cached mename "A" and tel "T" give
                        // [{'name':'A','tel':'T','default':'1','zero':'1'}]. A missing tel is
                        // concatenated as the text null.
                        String placeholder = "[{'name':'" + (mCache.getAsString("mename") != null ? mCache.getAsString("mename") : "我") + "','tel':'" + mCache.getAsString("tel") + "','default':'1','zero':'1'}]";
                        datajson = JsonData.create(placeholder);
                    }
                    // The adapter gets the server list or the one-row fallback. Either way the
                    // list has at least one row after a successful reply.
                    mListItems = datajson.toArrayList();
                    contactAdapter.setItems(mListItems);
                    contactAdapter.notifyDataSetChanged();
                    swipe_container.refreshComplete();
                } else {
                    swipe_container.refreshComplete(); // a refusal closes the pull header too
                    // On failure, the list is kept as it was and the server's meta message is
                    // shown.
                    Toast.makeText(ContactActivity.this, contactdataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }).tryToRegisterIfNot();
        token = ACache.get(getApplication()).getAsString("token");

        ContactDataModel.getContact(token);

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(ContactDelDataEvent contactdeletedataevent) {

                // The delete reply is not inspected; any reply at all triggers a full re-fetch.
                ContactDataModel.getContact(token);
            }
        }).tryToRegisterIfNot();

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(ContactAddDataEvent contactadddataevent) {
                // On "200", the list is re-fetched and the popup closed. Every other code leaves
                // the popup open and shows the duplicate-phone toast, whatever the real cause was.
                if (contactadddataevent.data.optJson("meta").optString("code").equals("200")) {
                    ContactDataModel.getContact(token);
                    pw.dismiss();
                } else {
                    ToastUtil.show(ContactActivity.this, "联系人手机号已存在");
                }
            }
        }).tryToRegisterIfNot();

        // Edit and set-default replies are handled like delete: they are not inspected and each
        // one just re-fetches the list.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(ContactEditDataEvent contacteditataevent) {

                ContactDataModel.getContact(token);
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(ContactDefaultDataEvent contactdefaultdataevent) {

                ContactDataModel.getContact(token);
            }
        }).tryToRegisterIfNot();

        // Same pull-header setup as the card bag screen: this activity handles the pulls and the
        // header both draws and animates.
        swipe_container.setPtrHandler(this);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // A pull is allowed only while the first row is fully visible. The method returns
        // RecyclerView.NO_POSITION (-1), which refuses the pull, when no row is fully visible.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Uses the token cached in afterViews without re-reading it. The resulting
        // ContactDataEvent calls refreshComplete in both of its branches.
        ContactDataModel.getContact(token);
    }

    /**
     * Inflates the contact form, wires its cancel and confirm buttons, and replaces pw with a new
     * full-screen focusable popup. Because the form is new each time, its fields start empty and
     * the default box starts checked.
     */
    public void init_popwindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.linkman, null, true);
        final EditText nametext = (EditText) menuView.findViewById(R.id.editText1);
        final CheckBox checkbox_default = (CheckBox) menuView.findViewById(R.id.checkbox_default);
        final EditText teltext = (EditText) menuView.findViewById(R.id.editText2);
        Button contact_concal = (Button) menuView.findViewById(R.id.contact_concal);
        Button contact_ok = (Button) menuView.findViewById(R.id.contact_ok);
        TextView text_how = (TextView) menuView.findViewById(R.id.text_how);
        checkbox_default.setChecked(true);
        text_how.setText("新建联系人");

        // Passing true makes the popup focusable so its EditTexts can take keyboard input. The
        // drawable gives a translucent black backdrop over the whole screen.
        pw = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(0x80000000));
        pw.setOutsideTouchable(false);
        pw.update();
        contact_concal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });
        contact_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty name, then empty phone, then a length other than 11
                // or a failed Utils.isMobileNO. The first failing check shows its toast and
                // nothing is sent. For example, a 10-digit number passes the first two checks and
                // stops at the third.
                if (nametext.getText().length() == 0) {
                    Toast.makeText(ContactActivity.this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
                } else if (teltext.getText().length() == 0) {
                    Toast.makeText(ContactActivity.this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
                } else if (teltext.getText().length() != 11 || !Utils.isMobileNO(teltext.getText().toString())) {
                    Toast.makeText(ContactActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isMobileNO(teltext.getText().toString())) {
                        // The request map carries the token and the name and tel as the EditTexts'
                        // getText() contents. default is "1" or "0" from the checkbox.
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("token", token);
                        data.put("name", nametext.getText());
                        data.put("tel", teltext.getText());
                        data.put("default", checkbox_default.isChecked() ? "1" : "0");
                        // The popup stays open here. It closes only when a ContactAddDataEvent
                        // arrives with code "200".
                        ContactDataModel.getContactadd(data);
                        ContactDataModel.getContact(token);

                    }
                }
            }
        });
    }

    @Click(R.id.text_addetraction)
    public void nextClick(View v) {
        init_popwindow();
        pw.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
