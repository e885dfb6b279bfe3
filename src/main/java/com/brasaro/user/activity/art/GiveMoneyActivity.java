/*
 * Lets a WeChat-authorized user tip for an article. On start it loads the WeChat profile through
 * ShareSDK, either from a still-valid stored authorization or by requesting a new one, and keeps
 * openid, nickname and avatar in fields. Tapping an amount stores it in amount and sends the
 * profile to DaShangDataModel to request an order. The event handler registered at start turns a
 * "200" reply into a bill and opens the Ping++ PayActivity, whose result returns through
 * onActivityResult.
 */
package com.brasaro.user.activity.art;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.DaShangDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.DaShangOrderDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.Constants;
import com.brasaro.user.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.pingplusplus.libone.PayActivity;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_give_money)
public class GiveMoneyActivity extends ToolBarBaseActivity {

    /**
     * Copied from the WeChat PlatformDb in setImage_head; openid stays null until then, and Click
     * uses that as its not-yet-authorized check.
     */
    String headimgurl;
    String openid;
    String nickname;
    /**
     * Tip in yuan. It is read only when the order event arrives, so it must already hold the
     * chosen value by the time sendData's request is answered.
     */
    double amount;
    public static final String URL = Constants.GET_API_GETDASHANGPAY();
    /**
     * Article name shown in the bill's display item.
     */
    @Extra
    String article_detail_name;

    @ViewById(R.id.image_head)
    protected ImageView image_head;

    @AfterViews
    public void AfterView() {
        ShareSDK.initSDK(getBaseContext());
        Platform weixin = ShareSDK.getPlatform(getBaseContext(), Wechat.NAME);
        // The listener is attached before showUser so that a fresh authorization is delivered to
        // onComplete.
        weixin.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("wechat_auth", "成功 " + hashMap.toString());
                setImage_head(platform);

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("wechat_auth", "失败 ");

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d("wechat_auth", "取消 ");

            }
        });
        // A stored valid authorization is read at once; otherwise showUser(null) starts
        // authorization and the profile arrives later in onComplete.
        if (weixin.isAuthValid()) {
            setImage_head(weixin);
        } else {
            weixin.showUser(null);
        }

        // Both WeChat and Alipay are offered as channels on the pay screen.
        PayActivity.SHOW_CHANNEL_WECHAT = true;
        PayActivity.SHOW_CHANNEL_ALIPAY = true;

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(DaShangOrderDataEvent event) {
                // Only a meta code of "200" leads to payment; any other reply is silently ignored.
                if (event.data.optJson("meta").optString("code").equals("200")) {
                    String order_no = event.data.optJson("data").optString("order_no");
                    // The amount is sent in fen: 8.00 becomes Math.round(800.0) = 800, and
                    // rounding absorbs floating error such as 0.29 * 100 = 28.999999999999996,
                    // which becomes 29. JSONObject.quote escapes the article name so quotes in it
                    // cannot break the bill text.
                    String bill = "{ 'order_no':'" + order_no + "', 'amount':" + Math.round(amount * 100) + ",'display':[{ 'name':" + JSONObject.quote("商品 " + article_detail_name) + ", 'contents':['单价： " + amount + "', '数量： 1']}]}";
                    PayActivity.CallPayActivity(GiveMoneyActivity.this, bill, URL);
                }
            }
        }).tryToRegisterIfNot();

    }

    @Click({R.id.money_2, R.id.money_5, R.id.money_8,
            R.id.money_50, R.id.money_80, R.id.money_100,
            R.id.money_other})
    public void Click(View view) {
        // No order is requested until the profile has loaded, because sendData would otherwise
        // send a null openid.
        if (openid == null) {
            ToastUtil.show(this, "请稍等确认授权！");
        } else {
            switch (view.getId()) {
                case R.id.money_2:
                    amount = 2.00;
                    sendData();
                    break;
                case R.id.money_5:
                    amount = 5.00;
                    sendData();
                    break;
                case R.id.money_8:
                    amount = 8.00;
                    sendData();
                    break;
                case R.id.money_50:
                    amount = 50.00;
                    sendData();
                    break;
                case R.id.money_80:
                    amount = 80.00;
                    sendData();
                    break;
                case R.id.money_100:
                    amount = 100.00;
                    sendData();
                    break;
                case R.id.money_other:
                    //这里是自定义打赏金额
                    init_popwindow();
                    pw.showAtLocation(view, Gravity.CENTER, 0, 0);
                    break;
            }
        }

    }

    public void sendData() {
        //这里传给后台数据： headimgurl nickname openid
        HashMap<String, Object> data = new HashMap<>();
        // sex, city and dashang_id are sent as empty strings; only openid, nickname and headimgurl
        // come from the profile.
        data.put("openid", openid);
        data.put("sex", "");
        data.put("nickname", nickname);
        data.put("city", "");
        data.put("headimgurl", headimgurl);
        data.put("dashang_id", "");
        DaShangDataModel.getDaShangOrder(data);
    }

    public void setImage_head(Platform platform) {
        PlatformDb platDB = platform.getDb();//获取数平台数据DB
        headimgurl = platDB.getUserIcon();
        openid = platDB.getUserId();
        nickname = platDB.getUserName();
        Glide.with(GiveMoneyActivity.this)
                .load(headimgurl)
                .placeholder(R.drawable.hui_head)
                .into(image_head);
    }

    private PopupWindow pw;

    public void init_popwindow() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        // 加载弹窗布局文件
        ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.item_dashang,
                null, true);
        final EditText item_money_other = (EditText) menuView.findViewById(R.id.item_money_other);
        Button contact_ok = (Button) menuView.findViewById(R.id.btn_dashang);


        // Full-screen and focusable so the EditText can receive keyboard input; the
        // half-transparent black background dims the screen behind it, and outside touches do not
        // dismiss it.
        pw = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        pw.setBackgroundDrawable(new ColorDrawable(0x80000000));
        pw.setOutsideTouchable(false);
        pw.update();
        contact_ok.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        double num = 0; // an empty field counts as too small
                        try {
                            num = Double.valueOf(item_money_other.getText().toString().trim());
                        } catch (NumberFormatException e) {
                        }

                        // Anything under one fen is refused: "0.005" parses to 0.005 and shows the
                        // toast, and "abc" fails to parse, leaving num at 0.
                        if (num < 0.01) {
                            ToastUtil.show(GiveMoneyActivity.this, "输入的金额不能小于1分！");
                        } else {
                            sendData();
                            amount = num;
                        }

                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 100 is handled. With result 101 the screen always closes, showing a
        // toast only when the "result" extra is "pay_successed". Result 0 keeps the screen open so
        // another amount can be picked.
        if (requestCode == 100) {
            if (resultCode == 101) {
                if (data.getExtras().getString("result").equals("pay_successed")) {
                    ToastUtil.show(this, "打赏成功");
                    finish();
                } else {
                    finish();
                }
            } else if (resultCode == 0) {  //支付页面返回处理
                Toast.makeText(this, "打赏取消", Toast.LENGTH_LONG).show();
            }
        }
    }

}
