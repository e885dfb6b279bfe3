/*
 * Shows the user's saved contacts in a pull-to-refresh list and lets them add a new one through a
 * dialog. afterViews sets up the toolbar, list and adapter, registers EventCenter handlers, reads
 * the token from ACache and asks ContactDataModel for the list. The ContactDataEvent handler puts
 * a successful result into the adapter. Add, delete, edit and default-contact events each call
 * getContact again with the same token, so any change reloads the whole list rather than patching
 * it. A pull-down reaches onRefreshBegin, which reuses that fetch, and checkCanDoRefresh allows a
 * pull only when the list is at its top.
 */
package com.brasaro.user.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.brasaro.user.R;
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
public class ContactActivity extends ToolBarBaseActivity implements PtrHandler{
	/**
	 * Holds the list from the last successful ContactDataEvent; it is replaced whole, not merged,
	 * and then handed to the adapter.
	 */
	private ArrayList<JsonData> mListItems;  
	public Toast toast;
	/**
	 * Session token read once in afterViews; every contact request made here sends this same
	 * value.
	 */
	private String token;
	private ContactAdapter contactAdapter;
	@ViewById(R.id.activity_contact_list)
	public RecyclerView activity_contact_list;
	@ViewById(R.id.swipe_container)
	public PtrClassicFrameLayout swipe_container;
	/**
	 * Kept as a field because checkCanDoRefresh asks it for the first completely visible position.
	 */
	private LinearLayoutManager layoutManager;
	@AfterViews
	public void afterViews(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.contact_toolbar);
		toolbar.setTitle("常用联系人");
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		//设置 RecyclerView 为线性列表布局
		layoutManager = new LinearLayoutManager(this);
		activity_contact_list.setLayoutManager(layoutManager);
		// Created before any response has arrived; rows appear only once the ContactDataEvent
		// handler passes a list to setObjects.
		contactAdapter = new ContactAdapter(this, mListItems, ContactAdapter.LAYOUT_HEADER_DEFAULT,ContactAdapter.LAYOUT_FOOTER_DEFAULT);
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
		// Bound before the first getContact call below so the initial response is handled. Only a
		// "200" meta code replaces the list; any other code just shows the server message. Either
		// way the refresh header closes.
		EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
			public void onEvent(ContactDataEvent contactdataevent){
				JsonData resData = contactdataevent.data.optJson("data");
				if(contactdataevent.data.optJson("meta").optString("code").equals("200")){
					mListItems = contactdataevent.data.optJson("data").toArrayList();
					contactAdapter.setObjects(mListItems); 	                
					swipe_container.refreshComplete();  
				}
				else{
					Toast.makeText(ContactActivity.this, contactdataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
					swipe_container.refreshComplete();
				}
			}
		}).tryToRegisterIfNot();
		// Read before the fetch below and before the later handlers can fire, since every one of
		// them sends this field.
		token =  ACache.get(getApplication()).getAsString("token");
		ContactDataModel.getContact(token);
		// The delete, add, edit and default-contact handlers below ignore the payload and refetch
		// the full list; the ContactDataEvent that follows then updates the adapter.
		EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
			public void onEvent(ContactDelDataEvent contactdeletedataevent){
				JsonData resData = contactdeletedataevent.data.optJson("data");
				ContactDataModel.getContact(token);
			}
		}).tryToRegisterIfNot();
		
		EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
			public void onEvent(ContactAddDataEvent contactadddataevent){
				JsonData resData = contactadddataevent.data.optJson("data");
				ContactDataModel.getContact(token);
			}
		}).tryToRegisterIfNot();

		EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
			public void onEvent(ContactEditDataEvent contacteditdataevent){
				JsonData resData = contacteditdataevent.data.optJson("data");
				ContactDataModel.getContact(token);
			}
		}).tryToRegisterIfNot();
		
		EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
			public void onEvent(ContactDefaultDataEvent contactdefaultdataevent){
				JsonData resData = contactdefaultdataevent.data.optJson("data");
				ContactDataModel.getContact(token);
			}
		}).tryToRegisterIfNot();
		// This activity is the PtrHandler, so pulls go to checkCanDoRefresh and onRefreshBegin
		// below.
		swipe_container.setPtrHandler(this);
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("examplebrand");
        
        // The header takes 3000 ms to close once a refresh completes.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        // Also registered as a UI handler, so the header follows both the pull distance and the
        // refresh state.
        swipe_container.addPtrUIHandler(header);
	}

	/**
	 * A pull starts a refresh only when item 0 is fully visible, meaning the list is scrolled to
	 * its top; when it is scrolled further down, the gesture scrolls the list instead.
	 */
	@Override  
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {  
	    return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
	}

	/**
	 * Only the fetch happens here; the header is closed by refreshComplete in the ContactDataEvent
	 * handler on both the success and the error branch.
	 */
	@Override  
	public void onRefreshBegin(PtrFrameLayout frame) {  
		ContactDataModel.getContact(token);

	}  

	/**
	 * Opens an add-contact dialog and checks input in order: empty name, then empty phone, then a
	 * phone length other than exactly 11 characters. Only the first failing check shows its
	 * message. For example, a 10-digit number passes the emptiness check but gets the third
	 * message, and no request is sent.
	 */
	@SuppressWarnings("static-access")
	@Click(R.id.getnextbutton)
	public void nextClick(View v) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View linkman = inflater.inflate(R.layout.linkman, null);        
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
		confirmDialog.setView(linkman);
		final EditText nametext = (EditText) linkman.findViewById(R.id.editText1);
		final CheckBox checkbox_default = (CheckBox) linkman.findViewById(R.id.checkbox_default);
		final EditText teltext = (EditText) linkman.findViewById(R.id.editText2);
		confirmDialog.setTitle("添加联系人").setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						if(nametext.getText().length()==0){
							Toast.makeText(ContactActivity.this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
						}		
						else if(teltext.getText().length()==0){
							Toast.makeText(ContactActivity.this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
						}
						else if(teltext.getText().length()!=11){
							Toast.makeText(ContactActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
						}
						else{
							// The map carries the token, the raw text of both fields and "1" or
							// "0" for the default checkbox.
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("token",token);
							data.put("name", nametext.getText());
							data.put("tel",teltext.getText());
							data.put("default",checkbox_default.isChecked()==true ? "1" : "0");
							// Sends the new contact; its ContactAddDataEvent later triggers
							// another getContact, in addition to the direct call on the next line.
							ContactDataModel.getContactadd(data);
							ContactDataModel.getContact(token);
							dialog.cancel();
						}
					}
		}).setNegativeButton("取消", null).create().show();
	}
}
