/*
 * Lets the user pick the contact for a signup order, then hands that contact and the order extras
 * on to SignupSureActivity. afterExtras reads the cached token and requests the contact list. The
 * handlers registered in afterView fill the list from the reply and take its first entry as the
 * selected name and tel. Adding, editing, deleting or changing the default contact each trigger
 * the same list request again, as does a pull-to-refresh. The add dialog is a full-screen
 * PopupWindow that is rebuilt each time it opens, and it submits the new contact through
 * ContactDataModel.getContactadd.
 */
package com.brasaro.user.activity.buyflow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.SignupContactAdapter;
import com.brasaro.user.datamodel.ContactDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.ContactAddDataEvent;
import com.brasaro.user.event.ContactDataEvent;
import com.brasaro.user.event.ContactDefaultDataEvent;
import com.brasaro.user.event.ContactDelDataEvent;
import com.brasaro.user.event.ContactEditDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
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

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_signup_contact)
public class SignupContactActivity extends ToolBarBaseActivity implements
		PtrHandler{

	@ViewById
	public RecyclerView signup_contact_list;
	@ViewById
	public TextView select_name, action_add_contact_btn;
	@ViewById
	public PtrClassicFrameLayout swipe_container;

	/**
	 * Replaced as a whole with a new list on every successful ContactDataEvent and then handed to
	 * the adapter.
	 */
	private ArrayList<JsonData> mListItems;
	private SignupContactAdapter contactAdapter;
	private LinearLayoutManager layoutManager;

	/**
	 * name and tel hold the selected contact and are sent to SignupSureActivity; they stay empty
	 * until the first successful list reply.
	 */
	private String name = "";
	private String tel = "";
	private PopupWindow pw;
	/**
	 * These extras are not used on this screen; nextClick copies them unchanged into the intent
	 * for SignupSureActivity.
	 */
	@Extra
	String good_id;
	@Extra
	String model;
	@Extra
	String sell_index;
	@Extra
	int submit_type;
	@Extra
	String goods;
	@Extra
	String num;
	@ViewById(R.id.contact_toolbar)
	public Toolbar toolbar;
	
	/**
	 * Set once in afterExtras and reused by every later getContact and getContactadd call.
	 */
	private String token;

	@AfterViews
	public void afterView() {
		AddActivityUtil.addActivity(this);
		// Placeholder text that nextClick compares against to detect that no contact has been
		// loaded yet.
		select_name.setText("暂无");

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
		// Creates pw up front so the add-contact reply handler can dismiss it even before the add
		// button has been pressed.
		init_popwindow();
		layoutManager = new LinearLayoutManager(this);
		signup_contact_list.setLayoutManager(layoutManager);

		// mListItems may still be null here; the list only gets its rows when the contact reply
		// calls setItems.
		contactAdapter = new SignupContactAdapter(this, mListItems,
				SignupContactAdapter.LAYOUT_HEADER_DEFAULT,
				SignupContactAdapter.LAYOUT_FOOTER_DEFAULT);

		signup_contact_list.setHasFixedSize(true);
		signup_contact_list.setAdapter(contactAdapter);
		signup_contact_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		EventCenter
				.bindContainerAndHandler(this,
						new BmSimpleEventHandler(){
					public void onEvent(ContactDataEvent event) {
						JsonData jsonData = event.data.optJson("data");
						JsonData meta = event.data.optJson("meta");
						// Any code other than 200 shows the server message and leaves the list and
						// selection unchanged.
						if (meta.optInt("code") == 200) {
							if (jsonData.length()>0) {
								for(int i=0;i<jsonData.length();i++){
									JsonData data = jsonData.optJson(i);
									// Only index 0 changes the selection. With three contacts,
									// name and tel come from the first one and the other two are
									// only shown in the list.
									if(i==0){
										select_name.setText(data.optString("name"));
										name = data.optString("name");
										tel = data.optString("tel");
									}
								}
							}else {
								// 没有联系人时用本人信息作为默认联系人
								ACache mCache = ACache.get(getApplication());
								String mename =  "我";
								if(mCache.getAsString("mename")!=null){
									mename =  mCache.getAsString("mename");
								}
								// Builds a one-row list from the cached name and tel, flagged
								// default and zero, so the screen always has a selectable contact.
								jsonData = JsonData.create("[{'name':'"+mename+"','tel':'"+mCache.getAsString("tel")+"','default':'1','zero':'1'}]");
								select_name.setText(mename);
								// Falls back to the same default as mename above when no name is
								// cached.
								name = mCache.getAsString("mename")!=null?mCache.getAsString("mename"):"我";
								tel = mCache.getAsString("tel");
							}
							
							
							// Both branches arrive here: the server list, or the single
							// cached-self row built above.
							mListItems = jsonData.toArrayList();
							contactAdapter.setItems(mListItems);
							contactAdapter.notifyDataSetChanged();
							// Closes the pull-to-refresh header; this runs only on a code-200
							// reply.
							swipe_container.refreshComplete();
						}else{
							Toast.makeText(SignupContactActivity.this, meta.optString("message"), Toast.LENGTH_SHORT).show();
						}
					}

				}).tryToRegisterIfNot();

		EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
			public void onEvent(ContactAddDataEvent event) {
				JsonData meta = event.data.optJson("meta");
				// Only on success is the list reloaded and the dialog closed. Any other code keeps
				// the dialog open and shows a toast saying the phone number already exists.
				if (meta.optString("code").equals("200")) {
					ContactDataModel.getContact(token);
					pw.dismiss();
				}else {
					ToastUtil.show(SignupContactActivity.this, "联系人手机号已存在");
				}
			}
		}).tryToRegisterIfNot();

		// Edit, delete and set-default replies are not inspected; each one just reloads the list
		// from the server.
		EventCenter.bindContainerAndHandler(this,new BmSimpleEventHandler(){
			public void onEvent(ContactEditDataEvent event) {
				ContactDataModel.getContact(token);
			}
		}).tryToRegisterIfNot();

		EventCenter.bindContainerAndHandler(this,new BmSimpleEventHandler(){
			public void onEvent(ContactDelDataEvent event) {
				ContactDataModel.getContact(token);
			}
		}).tryToRegisterIfNot();

		EventCenter.bindContainerAndHandler(this,new BmSimpleEventHandler(){
			public void onEvent(ContactDefaultDataEvent event) {
				ContactDataModel.getContact(token);
			}
		}).tryToRegisterIfNot();

		// This activity decides through checkCanDoRefresh whether a pull starts a refresh, and
		// onRefreshBegin then reloads the list.
		swipe_container.setPtrHandler(this);
		StoreHouseHeader header = new StoreHouseHeader(this);
		header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);

		header.setTextColor(getResources().getColor(R.color.maincolor));
		header.initWithString("brasaro");
		// Keeps the header open for 3000 ms while it closes after a refresh completes.
		swipe_container.setDurationToCloseHeader(3000);
		swipe_container.setHeaderView(header);
		swipe_container.addPtrUIHandler(header);
	}

	
	@AfterExtras
	public void afterExtras(){
		// Runs before the views exist, so the first contact request is already sent when afterView
		// binds the handlers.
		token = ACache.get(getApplication()).getAsString("token");
		ContactDataModel.getContact(token);
	}
	
	@Click({ R.id.btn_next, R.id.action_add_contact_btn })
	public void nextClick(View view) {
		switch (view.getId()) {
		case R.id.btn_next:
			// The first check catches the case where no list has arrived yet. The second catches a
			// contact whose name or tel came back empty.
			if (select_name.getText().equals("暂无")) 
				Toast.makeText(getApplicationContext(), "请添加联系人", Toast.LENGTH_SHORT).show();
			else if(name.equals("")||tel.equals(""))
				Toast.makeText(getApplicationContext(), "请选择联系人", Toast.LENGTH_SHORT).show();
			else {
				// Forwards the selected contact plus every order extra this screen received.
				Intent intent = new Intent(this, SignupSureActivity_.class);
				intent.putExtra("good_id", good_id);
				intent.putExtra("model", model);
				intent.putExtra("sell_index", sell_index);
				intent.putExtra("submit_type", submit_type);
				intent.putExtra("name", name);
				intent.putExtra("num", num);
				intent.putExtra("tel", tel);
				intent.putExtra("goods", goods);
				startActivity(intent);
			}
			break;
		case R.id.action_add_contact_btn:
			// A new popup is built on every click, so the fields start empty and the default box
			// starts checked.
			init_popwindow();
			pw.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}


	/**
	 * Inflates the linkman layout into a new PopupWindow stored in pw, and wires Cancel to dismiss
	 * it and OK to validate and submit.
	 */
	public void init_popwindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(
				R.layout.linkman, null, true);

		final EditText nametext = (EditText) menuView
				.findViewById(R.id.editText1);
		final CheckBox checkbox_default = (CheckBox) menuView
				.findViewById(R.id.checkbox_default);
		final EditText teltext = (EditText) menuView
				.findViewById(R.id.editText2);
		Button contact_concal = (Button) menuView
				.findViewById(R.id.contact_concal);
		Button contact_ok = (Button) menuView.findViewById(R.id.contact_ok);

		TextView text_how = (TextView) menuView.findViewById(R.id.text_how);
		checkbox_default.setChecked(true);
		text_how.setText("新建联系人");

		// Full-screen and focusable, so the EditTexts can take keyboard input while the dialog
		// covers the list.
		pw = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// ARGB colour with alpha 0x80: a half-transparent black backdrop behind the form.
		pw.setBackgroundDrawable(new ColorDrawable(0x80000000));
		pw.setOutsideTouchable(false);
		pw.update();

		contact_concal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		contact_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: empty name, empty tel, then length 11 plus isMobileNO.
				// For example, 10 digits such as 1381234567 fails the third check and shows the
				// wrong-number toast.
				if (nametext.getText().length() == 0)
					Toast.makeText(SignupContactActivity.this, "请输入联系人姓名", Toast.LENGTH_SHORT)
							.show();
				else if (teltext.getText().length() == 0)
					Toast.makeText(SignupContactActivity.this, "请输入联系人电话", Toast.LENGTH_SHORT)
							.show();
				else if (teltext.getText().length() == 11
						&& Utils.isMobileNO(teltext.getText().toString())) {
					if (Utils.isMobileNO(teltext.getText().toString())) {
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("token", token);
						data.put("name", nametext.getText());
						data.put("tel", teltext.getText());
						// The server gets the default flag as the string "1" or "0" from the
						// checkbox.
						data.put("default", checkbox_default.isChecked() ? "1"
								: "0");
						// The reply comes back as ContactAddDataEvent, which is handled in
						// afterView.
						ContactDataModel.getContactadd(data);
					}

				} else
					Toast.makeText(SignupContactActivity.this, "请输入正确手机号",
							Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// A pull is allowed only when item 0 is fully visible. If the list is scrolled so that
		// item 2 is first, this returns false and the pull is ignored.
		return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// The reply goes through the same ContactDataEvent handler, which also ends the refresh.
		ContactDataModel.getContact(token);
	}
	

}
