/*
 * Confirms a signup order and, when payment is needed, starts the payment. afterExtra requests the
 * order summary, and the SignupSureDataEvent handler shows it next to the contact name and tel
 * passed in from SignupContactActivity. The confirm button saves the order through
 * SignupSaveDataModel. The save reply either opens SignupSuccessActivity directly or builds a bill
 * and launches PayActivity. onActivityResult then routes on the payment outcome, going to the main
 * screen after success and to the order list otherwise.
 */
package com.brasaro.user.activity.buyflow;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.activity.good.GoodsDetailActivity_;
import com.brasaro.user.activity.myinfo.MyOrdersActivity_;
import com.brasaro.user.datamodel.SignupSaveDataModel;
import com.brasaro.user.datamodel.SignupSureDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SignupSaveDataEvent;
import com.brasaro.user.event.SignupSureDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.util.Constants;
import com.brasaro.user.util.Utils;
import com.brasaro.user.util.WaitDialogUtil;
import com.pingplusplus.libone.PayActivity;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_signup_sure)
public class SignupSureActivity extends ToolBarBaseActivity{

	/**
	 * Payment endpoint passed to PayActivity with each bill.
	 */
	public  static final String URL = Constants.GET_API_CREATE_PAY();
    @Extra
    String good_id;
    @Extra
    String model;
    @Extra
    String sell_index;
    @Extra
    String goods;
    @Extra
    String num;
    @Extra
    String name;
    @Extra
    String tel;
    @Extra
    int submit_type;
    JsonData order;

    @ViewById
    protected Button btn_next;
    @ViewById
    protected TextView salerTV;
    @ViewById
    protected TextView goodsnameTV;
    @ViewById
    protected TextView teacherTV;
    @ViewById
    protected TextView priceTV;
    @ViewById
    protected TextView numTV;
    @ViewById
    protected TextView nameTV;
    @ViewById
    protected TextView telTV;
    @ViewById
    protected TextView totalTV;
    @ViewById
    protected TextView teacher_text;
    private JsonData sureInfo;
    private BmSimpleEventHandler saveHandler;

    @AfterViews
    public void afterView() {
        // Turns on the WeChat and Alipay channels in PayActivity before any payment can start.
        PayActivity.SHOW_CHANNEL_WECHAT = true;
        PayActivity.SHOW_CHANNEL_ALIPAY = true;
        AddActivityUtil.addActivity(this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar,"确认订单",this);

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
            public void onEvent(SignupSureDataEvent sureDataEvent){
                sureInfo = sureDataEvent.data.optJson("data");
                showSureInfo();
            }

        }).tryToRegisterIfNot();
    }

    /**
     * Fills the views from sureInfo, so it must run only after a SignupSureDataEvent has set that
     * field.
     */
    private void showSureInfo(){
        nameTV.setText(name);
        telTV.setText(tel);
        salerTV.setText(sureInfo.optString("saler"));
        goodsnameTV.setText(sureInfo.optString("name"));
        // The teacher label and value become visible only for a non-empty teacher; otherwise they
        // keep the visibility from the layout.
        if(!sureInfo.optString("teacher").equals("")){
        	teacher_text.setVisibility(View.VISIBLE);
        	teacherTV.setVisibility(View.VISIBLE);
        	teacherTV.setText(sureInfo.optString("teacher"));
        }
        priceTV.setText(sureInfo.optString("strprice"));
        numTV.setText(sureInfo.optString("num"));
        totalTV.setText(sureInfo.optString("strtotal"));

        // Uses the server's submit_type and price, not the extra. The button text changes only for
        // type "1" with a price other than "0".
        if(sureInfo.optString("submit_type").equals("1") &&
                !sureInfo.optString("price").equals("0")){ //需要支付时，修改按钮的文本

            btn_next.setText("确认下单，去支付");
        }
    }
    @AfterExtras
    public void afterExtra(){
    	// Runs as soon as the extras are injected; the reply is shown by the handler bound in
    	// afterView.
    	SignupSureDataModel.getSureInfo(good_id,sell_index,num,model);
    }

    @Click({R.id.btn_next})
    public void nextClick() {
    	WaitDialogUtil.showDialog(this);
    	// Bound on the first click only, so that one reply is handled once however often the user clicks.
    	if (saveHandler == null) saveHandler = EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
            public void onEvent(SignupSaveDataEvent saveDataEvent){
    			JsonData meta = saveDataEvent.data.optJson("meta");
    			// The wait dialog is closed for every reply code. Codes other than 200 and 400 do
    			// nothing further.
    			WaitDialogUtil.dissMiss();
    			if(meta.optInt("code") == 200){
	                order = saveDataEvent.data.optJson("data").optJson("orders");
	                WaitDialogUtil.dissMiss();
	                // Not before payment: this screen must live to get the payment's result.
	                if (!(submit_type==1||submit_type==3) || order.optString("price").equals("0")) AddActivityUtil.finishAll();
	                // Types 1 and 3 are the paying types. A price of "0" skips payment and goes
	                // straight to the success screen, while any other price goes to PayActivity.
	                // Every other type, such as 2, goes straight to the success screen.
	                if(submit_type==1||submit_type==3){
	                    if(order.optString("price").equals("0")){
	                        // Clears the cached "mename" that SignupContactActivity uses as its
	                        // fallback contact name.
	                        ACache.get(BrasaroApplication.getInstance()).remove("mename");
	                        Intent intent = new Intent(SignupSureActivity.this, SignupSuccessActivity_.class);
	                        intent.putExtra("goods", goods);
	                        intent.putExtra("tag_back", false);
	                        startActivity(intent);
	                    }else{
	                        // The amount is in whole cents, goods_price × goods_count × 100 rounded:
	                        // 19.99 × 1 gives 1999, not 1998.9999999999998.
	                        String bill = "{ 'order_no':'" + order.optString("order_id") + "', 'amount':" + Math.round(order.optDouble("goods_price") * order.optInt("goods_count") * 100) + "," +
	                                "'display':[{ 'name':" + JSONObject.quote("商品 " + order.optString("goods_name")) + ", " +
	                                "'contents':['单价： " + order.optDouble("goods_price") + "', '数量： " + order.optInt("goods_count") + "']}]}";
	                        // JSONObject.quote escapes the goods name above, so a quote inside it
	                        // cannot break the bill literal. The payment outcome returns through
	                        // onActivityResult.
	                        PayActivity.CallPayActivity(SignupSureActivity.this, bill, URL);
	
	
	                    }
	                }else {
	                    ACache.get(BrasaroApplication.getInstance()).remove("mename");
	                    Intent intent = new Intent(SignupSureActivity.this,SignupSuccessActivity_.class);
	                    intent.putExtra("goods", goods);
	                    intent.putExtra("tag_back", false);
	                    startActivity(intent);
	                }
    			}else if(meta.optInt("code")==400){
    				WaitDialogUtil.dissMiss();
    				AlertDialog.Builder builder = new AlertDialog.Builder(SignupSureActivity.this);
                    builder.setMessage("购买数量超过了剩余名额，请重新购买！");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(SignupSureActivity.this, GoodsDetailActivity_.class);
                            intent.putExtra("good_id",good_id);
                            startActivity(intent);
                        }
                    });
                    builder.create().show();
    			}
    		}
    	});
    	saveHandler.tryToRegisterIfNot();
    	// Sent on every click, including repeats, while the handler is bound only once.
    	SignupSaveDataModel.getSaveInfo(good_id,sell_index,num,model,name,tel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled. The flow's screens are closed before the next screen
        // opens.
        if (requestCode == 100) {
            AddActivityUtil.finishAll();
            if (resultCode == 101) {
                String result = data.getExtras().getString("result");
                // Only "pay_successed" leads to MainActivity; any other result string opens
                // MyOrdersActivity. Result code 0 shows a cancel toast, and other codes only close
                // the flow.
                if (result.equals("pay_successed")) {
                    Intent intent = new Intent(this, MainActivity_.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this, MyOrdersActivity_.class);
                    startActivity(intent);
                }
            }else if (resultCode == 0) {
                Toast.makeText(this, "支付取消", Toast.LENGTH_LONG).show();
            }

        }
    }
}
