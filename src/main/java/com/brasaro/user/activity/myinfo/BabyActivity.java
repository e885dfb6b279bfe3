/*
 * Shows the user's baby record and opens the editor for it. afterView sets up the toolbar and
 * calls getData, which asks MyinfoDataModel for the user's detail using the cached token. It then
 * registers two handlers. A MyinfoDataEvent carries the reply: its data.baby array is stored in
 * babyinfo and rendered by showMyInfo. A MyinfoNameRefreshDataEvent only starts a new fetch.
 * showMyInfo records in flag whether the array was empty or filled, and addBabyClick passes that
 * flag with the first array element to MyinfoBabyActivity_.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.MyinfoDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyinfoDataEvent;
import com.brasaro.user.event.MyinfoNameRefreshDataEvent;
import com.brasaro.user.util.ACache;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_baby)
public class BabyActivity extends ToolBarBaseActivity {

    @ViewById
    protected TextView myinfo_babysex, myinfo_babyyear, myinfo_babytags, text_nall;
    @ViewById
    protected TextView addbaby_optbtn;
    @ViewById
    protected RelativeLayout third_rl;
    /**
     * Holds the baby array from the latest MyinfoDataEvent, and only its first element is ever
     * shown or sent on. Being an unassigned field, it is null until the first reply arrives.
     */
    private JsonData babyinfo;
    /**
     * Set by showMyInfo: "1" for an empty array and "2" for a filled one. It stays the empty
     * string until a reply is rendered, and is sent to MyinfoBabyActivity_ as the "flag" extra.
     */
    String flag = "";

    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.baby_toolbar);
        toolbar.setTitle("宝宝信息");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getData();

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyinfoDataEvent event) {
                // Each reply replaces babyinfo outright, so the screen always reflects the latest
                // fetch.
                babyinfo = event.data.optJson("data").optJson("baby");
                showMyInfo();
                // The add/edit button is made visible only after a reply has been rendered.
                addbaby_optbtn.setVisibility(View.VISIBLE);
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyinfoNameRefreshDataEvent event) {
                // A re-fetch here results in a MyinfoDataEvent, which the handler above renders.
                getData();
            }
        }).tryToRegisterIfNot();
    }

    public void getData() {
        MyinfoDataModel.getMyinfoDetail(ACache.get(this).getAsString("token"));
    }

    private void showMyInfo() {
        // An empty array shows the empty-state text, hides the detail row and labels the button
        // for adding. Any non-empty array fills the row from element 0 only.
        if (babyinfo.length() == 0) {
            addbaby_optbtn.setText("添加");
            text_nall.setVisibility(View.VISIBLE);
            third_rl.setVisibility(View.GONE);
            flag = "1";
        } else if (babyinfo.length() > 0) {
            text_nall.setVisibility(View.GONE);
            third_rl.setVisibility(View.VISIBLE);
            addbaby_optbtn.setText("编辑");
            myinfo_babysex.setText(babyinfo.optJson(0).optString("sex"));
            myinfo_babyyear.setText(babyinfo.optJson(0).optString("child_birth_year") + " 年");
            // A tag of "0" counts as no interests, so a hint is shown in the grey colour instead
            // of the raw tag.
            if (babyinfo.optJson(0).optString("tag").equals("0")) {
                myinfo_babytags.setText("您还没有添加兴趣，去编辑添加吧~");
                myinfo_babytags.setTextColor(getResources().getColor(R.color.hui));
            } else {
                myinfo_babytags.setText(babyinfo.optJson(0).optString("tag"));
                myinfo_babytags.setTextColor(getResources().getColor(R.color.font_333));

            }
            flag = "2";
        }
    }

    @Click(R.id.addbaby_optbtn)
    public void addBabyClick() {
        Intent intent = new Intent(this, MyinfoBabyActivity_.class);
        intent.putExtra("flag", flag);
        intent.putExtra("id", babyinfo.optJson(0).optString("id"));
        intent.putExtra("babyinfo", babyinfo.optJson(0).toString());
        startActivity(intent);
    }
}
