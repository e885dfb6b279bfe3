/*
 * Lets the user cancel some or all redemption codes of one order and give a reason. The order
 * comes from the orderdetail extra as a JSON string or, when that extra is empty, from a detail
 * request answered later by a MyOrdersDetailDataEvent. Both paths end in showOrdersDetail, which
 * builds a checkbox per code and a radio button per reason. nextClick collects the choices and
 * sends them through MyOrdersCancelDataModel. The MyOrdersCancelDataEvent handler then either
 * restarts the order list or toasts the server message.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.MyOrdersCancelDataModel;
import com.brasaro.user.datamodel.MyOrdersDetailDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersCancelDataEvent;
import com.brasaro.user.event.MyOrdersDetailDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.util.Utils;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myorderscancel)
public class MyOrdersCancelActivity extends ToolBarBaseActivity {

	@Extra
	String order_id;

	@ViewById
	protected RadioGroup reason_rg;

	@ViewById
	protected TextView detail_goodsname;
	@ViewById
	protected TextView detail_num;
	@ViewById
	protected TextView detail_total;
	@ViewById
	protected LinearLayout reason_ll;
	@ViewById
	protected LinearLayout code_ll;


	private JsonData myordersdetail;
	private List<CheckBox> checkboxs = new ArrayList<CheckBox>();
	private HashMap<String, Object> data = new HashMap<String,Object>();

	@Extra
	String orderdetail;
	@Extra
	String cancel_type;

	@AfterViews
	public void afterView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
		setSupportActionBar(toolbar);
		Utils.toolBarUtil(toolbar, "取消订单", this);

		// The extra must be present, since equals is called on it; an empty string selects the
		// fetch path.
		if(orderdetail.equals("")){
			String token= ACache.get(MyOrdersCancelActivity.this).getAsString("token");
			MyOrdersDetailDataModel.getOrdersDetail(token,order_id);
		}else{
			myordersdetail = new JsonData();
			myordersdetail = JsonData.create(orderdetail);
			showOrdersDetail();
		}

		EventCenter.bindContainerAndHandler(MyOrdersCancelActivity.this, new BmSimpleEventHandler() {
			public void onEvent(MyOrdersDetailDataEvent event) {
				// The fetched order sits under data.order. The orderdetail extra must already have
				// that inner shape, because showOrdersDetail reads both the same way.
				myordersdetail = event.data.optJson("data").optJson("order");
				showOrdersDetail();
			}
		}).tryToRegisterIfNot();

		// 订单取消状态
		EventCenter.bindContainerAndHandler(MyOrdersCancelActivity.this, new BmSimpleEventHandler() {
			public void onEvent(MyOrdersCancelDataEvent event) {
				int code = event.data.optJson("meta").optInt("code");
				if(code==200){
					Toast.makeText(MyOrdersCancelActivity.this,"确认码取消成功",Toast.LENGTH_SHORT).show();
					// On success, the activities recorded through AddActivityUtil,
					// MyOrdersActivity among them, are passed to finishAll. A new order list is
					// then started and this screen finishes.
					AddActivityUtil.finishAll();
					Intent intent = new Intent();
					intent.setClass(MyOrdersCancelActivity.this, MyOrdersActivity_.class);
					startActivity(intent);
					finish();
				}else{
					String mess = event.data.optJson("meta").optString("message");
					Toast.makeText(MyOrdersCancelActivity.this,mess,Toast.LENGTH_SHORT).show();
				}

			}
		}).tryToRegisterIfNot();

	}

	private void showOrdersDetail() {
	    detail_goodsname.setText(myordersdetail.optString("goods_name"));
	    detail_num.setText("× " + myordersdetail.optString("goods_count"));
	    detail_total.setText(myordersdetail.optString("strtotal"));
		// Every code starts checked, so by default all of them are cancelled; the boxes are kept
		// in checkboxs for nextClick to read.
		JsonData code = myordersdetail.optJson("cancelcode");
		for(int i=0;i<code.length();i++){
			JsonData data = code.optJson(i);
			CheckBox check = new CheckBox(this);
			check.setTextSize(14);
			check.setText(data.optString("code"));
			check.setTextColor(getResources().getColor(R.color.font_333));
			check.setChecked(true);
			checkboxs.add(check);
			code_ll.addView(check);
		}

		String[] reasonArr = {"预约不上", "联系人信息错误，重拍", "买多了/买错了",
				"计划有变，没时间消费", "商家不接待", "朋友/网上评价不好","商家说可以直接以优惠价到店消费","其他"};
		for (int i=0; i<reasonArr.length; i++) {
			RadioButton radio = new RadioButton(this);
			radio.setTextSize(14);
			radio.setText(reasonArr[i]);
			radio.setTextColor(getResources().getColor(R.color.font_333));
			// Each reason is inserted at index i, which keeps the array order. The group gives
			// each added button an id, which is why check on radio.getId() must come after
			// addView.
			reason_rg.addView(radio, i);
			// The first reason is preselected, so a checked id exists once the order is shown.
			if (i == 0) {
				reason_rg.check(radio.getId());
			}
		}
	}

	@Click(R.id.next)
	public void nextClick() {
		RadioButton radioButton=(RadioButton)findViewById(reason_rg.getCheckedRadioButtonId());
		// Before the fetched order has come there is no reason to pick and nothing to cancel.
		if(radioButton==null) return;
		String reason= radioButton.getText().toString();

		// Checked codes are joined with commas in display order; for example, with "A1" and "B2"
		// checked the value is "A1,B2".
		StringBuffer strcode = new StringBuffer();
		for(CheckBox box : checkboxs){
			if(box.isChecked()){
				if(strcode.length()>0){
					strcode.append(",");
				}
				strcode.append(box.getText());
			}
		}
		if(strcode.length()==0){
			Toast.makeText(getApplicationContext(),"请至少选择一个确认码",Toast.LENGTH_SHORT).show();
		}else{
			// The same data map is reused on every click, and all four keys are overwritten each
			// time; "code" holds the StringBuffer itself, not a String.
			final ACache mCache = ACache.get(MyOrdersCancelActivity.this);
			String token = mCache.getAsString("token");
			data.put("token", token);
			data.put("order_id",order_id);
			data.put("code",strcode);
			data.put("cancel_reason",reason);
			MyOrdersCancelDataModel.saveOrdersCancel(data);
		}
	}
}
