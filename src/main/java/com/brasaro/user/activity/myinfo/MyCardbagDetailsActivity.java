/*
 * Shows one purchased card-bag item: its name, its purchase time and its redemption codes, all
 * taken from intent extras rather than fetched. afterView expands the codes extra, a JSON array
 * string, into one text view per code. The click target reopens the full order through
 * MyOrdersDetailActivity_ using the order_id extra.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import in.srain.cube.request.JsonData;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_cardbagdetails)
public class MyCardbagDetailsActivity extends ToolBarBaseActivity {

    @ViewById
    protected TextView orders_name;

    @ViewById
    protected TextView created_at;

    @ViewById
    protected LinearLayout order_codes;

    @Extra
    String order_id;

    @Extra
    String goods_name;

    @Extra
    String created_time;

    @Extra
    String codes;

    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "卡包", this);
        orders_name.setText(goods_name);
        created_at.setText("购买时间："+created_time);
        JsonData code = JsonData.create(codes);
        // Views from any earlier pass are removed first, so the list holds exactly one row per
        // array entry.
        order_codes.removeAllViews();
        for(int i=0;i< code.length();i++) {
            Log.i("code",code.optString(i));
            String codestr=code.optString(i);
            TextView tv=new TextView(this);
            tv.setPadding(16, 0, 0, 0);
            tv.setMinHeight(16);
            tv.setTextColor(getResources().getColor(R.color.font_333));
            tv.setTextSize(15);
            tv.setGravity(Gravity.LEFT);
            String str="";
            // Splits each code into three groups of four, each followed by a space, so a code
            // needs at least 12 characters; for example "123456789012" shows as "1234 5678 9012 ".
            // Characters past the twelfth are not shown.
            for (int j=0;j<3;j++){
                String s=codestr.substring(j*4,(j+1)*4)+" ";
                str=str+s;
            }
            tv.setText(str);
            order_codes.addView(tv);
        }
    }

    @Click(R.id.click)
    public void click() {
        Intent intent = new Intent();
        intent.putExtra("order_id", order_id);
        intent.setClass(MyCardbagDetailsActivity.this, MyOrdersDetailActivity_.class);
        startActivity(intent);
    }

    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
    }

}
