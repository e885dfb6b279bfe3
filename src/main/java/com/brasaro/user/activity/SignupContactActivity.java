/*
 * Lets the user pick or add a signup contact before confirming an order. The login token is read
 * from ACache and used to request the contact list through ContactDataModel. The reply comes back
 * as a ContactDataEvent that fills the RecyclerView and selects the contact flagged as default.
 * Adding a contact, changing the default, or pulling to refresh all re-request the whole list. The
 * next button forwards the goods extras plus the chosen name and tel to SignupSureActivity_.
 */
package com.brasaro.user.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.adapter.SignupContactAdapter;
import com.brasaro.user.datamodel.ContactDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.ContactAddDataEvent;
import com.brasaro.user.event.ContactDataEvent;
import com.brasaro.user.event.ContactDefaultDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;

import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_signup_contact)
public class SignupContactActivity extends ToolBarBaseActivity implements PtrHandler {
    /**
     * Goods details from the caller; this screen never reads them and only hands them on unchanged
     * to the confirmation screen.
     */
    @Extra
    String good_id;
    @Extra
    String model;
    @Extra
    String num;
    @Extra
    String sell_index;
    @ViewById(R.id.contact_toolbar)
    public Toolbar toolbar;
    @ViewById
    public TextView select_name;
    @ViewById
    public RecyclerView signup_contact_list;
    @ViewById
    public TextView action_add_contact_btn;
    @ViewById
    public PtrClassicFrameLayout swipe_container;
    /**
     * Login token sent with every contact request; null until afterExtras reads it from ACache.
     */
    private String token;
    private LinearLayoutManager layoutManager;
    /**
     * Last contact list received; replaced wholesale on each successful reply.
     */
    private ArrayList<JsonData> mListItems;
    private SignupContactAdapter contactAdapter;
    /**
     * Contact chosen for signup. Both start empty and are set only from an entry flagged default
     * in the server reply; the next button refuses to continue while either is empty.
     */
    private String name, tel;

    @AfterViews
    public void afterView() {
        AddActivityUtil.addActivity(this);
        // The placeholder text doubles as a flag: nextClick compares the label against it to
        // decide that no contact exists yet.
        select_name.setText("暂无");
        name = "";
        tel = "";
        toolbar.setTitle("选择联系人");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layoutManager = new LinearLayoutManager(this);
        signup_contact_list.setLayoutManager(layoutManager);
        // The adapter takes the field's value at this point; real data reaches it later through
        // setObjects in the ContactDataEvent handler.
        contactAdapter = new SignupContactAdapter(this, mListItems, SignupContactAdapter.LAYOUT_HEADER_DEFAULT,SignupContactAdapter.LAYOUT_FOOTER_DEFAULT);
        signup_contact_list.setHasFixedSize(true);
        signup_contact_list.setAdapter(contactAdapter);
        signup_contact_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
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
            public void onEvent(ContactDataEvent event) {
                JsonData data = event.data.optJson("data");
                JsonData res = event.data.optJson("meta");
                // Only a meta code of 200 updates the screen. Any other code shows the server
                // message and leaves the list, the selection and the refresh indicator as they
                // were.
                if (res.optInt("code") == 200) {
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JsonData list = data.optJson(i);
                            // Every entry with default equal to 1 overwrites the selection, so if
                            // two are flagged, the later one in the array wins. If none is
                            // flagged, name, tel and the label keep their earlier values.
                            if (list.optInt("default") == 1) {
                                select_name.setText(list.optString("name"));
                                name = list.optString("name");
                                tel = list.optString("tel");
                            }
                        }
                    } else {
                        // An empty list resets the selection to the placeholder and empty strings,
                        // so the next button cannot proceed.
                        select_name.setText("暂无");
                        name = "";
                        tel = "";
                    }
                    mListItems = data.toArrayList();
                    contactAdapter.setObjects(mListItems);
                    swipe_container.refreshComplete();
                } else {
                    Toast.makeText(SignupContactActivity.this, res.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }

        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(ContactAddDataEvent event) {
                // A new contact was saved; the list is fetched again rather than patched locally,
                // so the default flag always reflects the server.
                ContactDataModel.getContact(token);
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(ContactDefaultDataEvent event) {
                // Same re-fetch after the default contact changes, so the shown selection follows
                // the server.
                ContactDataModel.getContact(token);
            }
        }).tryToRegisterIfNot();

        swipe_container.setPtrHandler(this);

        // header
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        // The header animates the outline of this string while the user pulls.
        header.initWithString("brasaro");

        // Milliseconds the header takes to close once refreshComplete is called.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);

    }

    @AfterExtras
    public void afterExtras() {
        // The list request goes out as soon as extras are injected, using the token cached at
        // login.
        ACache mCache = ACache.get(getApplication());
        token = mCache.getAsString("token");
        ContactDataModel.getContact(token);
    }

    @Click({R.id.btn_next, R.id.action_add_contact_btn})
    public void nextClick(View v) {
        switch (v.getId()) {

            case R.id.action_add_contact_btn:
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                final View view = layoutInflater.inflate(R.layout.signup_contact_linkman, null);
                AlertDialog.Builder addContactDialog = new AlertDialog.Builder(this);
                addContactDialog.setView(view);
                final EditText nametext = (EditText) view.findViewById(R.id.editText1);
                final CheckBox checkbox_default = (CheckBox) view.findViewById(R.id.checkbox_default);
                final EditText teltext = (EditText) view.findViewById(R.id.editText2);
                addContactDialog.setTitle("添加联系人").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Checks run in order and stop at the first failure: empty name,
                                // empty phone, then a phone that is not exactly 11 characters. For
                                // example, a 10-digit number gets the wrong-number toast and no
                                // request is sent.
                                if (nametext.getText().length() == 0) {
                                    Toast.makeText(SignupContactActivity.this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
                                } else if (teltext.getText().length() == 0) {
                                    Toast.makeText(SignupContactActivity.this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
                                } else if (teltext.getText().length() != 11) {
                                    Toast.makeText(SignupContactActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Only valid input reaches here. The checkbox is sent as the
                                    // string 1 or 0, and the reply arrives as a
                                    // ContactAddDataEvent that triggers a list refresh.
                                    HashMap<String, Object> form = new HashMap<>();
                                    form.put("token", token);
                                    form.put("name", nametext.getText());
                                    form.put("tel", teltext.getText());
                                    form.put("default", checkbox_default.isChecked()?"1":"0");
                                    ContactDataModel.getContactadd(form);
                                    dialog.cancel();
                                }
                            }

                        }).setNegativeButton("取消", null).create().show();

                break;
            case R.id.btn_next:
                // There are two gates. The placeholder label means the list came back empty; an
                // empty name or tel means contacts exist but none is flagged default.
                if (select_name.getText().equals("暂无")) {
                    Toast.makeText(getApplicationContext(), "请添加联系人", Toast.LENGTH_SHORT).show();
                } else if (name.equals("")||tel.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择联系人", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(SignupContactActivity.this, SignupSureActivity_.class);
                    intent.putExtra("good_id", good_id);
                    intent.putExtra("model", model);
                    intent.putExtra("sell_index", sell_index);
                    intent.putExtra("num", num);
                    intent.putExtra("name", name);
                    intent.putExtra("tel", tel);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Pull-to-refresh starts only when the first row is fully on screen, i.e. the list is at
        // its top. With no row visible, the layout manager returns -1 and the pull is refused.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Refresh reuses the normal list request; the header closes only when a 200 reply reaches
        // refreshComplete.
        ContactDataModel.getContact(token);
    }
}
