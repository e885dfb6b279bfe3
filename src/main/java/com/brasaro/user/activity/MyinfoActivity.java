/*
 * Shows the signed-in user's profile and first baby entry, and offers nickname editing, adding a
 * baby and logout. afterViews registers two handlers and then requests the profile with the cached
 * token. Each MyinfoDataEvent reply refills the screen through showMyInfo, and a
 * MyinfoNameRefreshDataEvent reruns the same request so an edited nickname shows up. Logout drops
 * the cached token, closes the screen and sends fresh requests for the user and the goods lists.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.GoodsListDataModel;
import com.brasaro.user.datamodel.MeDataModel;
import com.brasaro.user.datamodel.MyinfoDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyinfoDataEvent;
import com.brasaro.user.event.MyinfoNameRefreshDataEvent;
import com.brasaro.user.util.ACache;
import com.squareup.picasso.Picasso;

import in.srain.cube.request.JsonData;

import java.util.HashMap;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myinfo)
public class MyinfoActivity extends ToolBarBaseActivity {

    @ViewById
    protected ImageView myinfo_avatar;
    @ViewById
    protected TextView myinfo_nickname, myinfo_babysex, myinfo_babyyear, myinfo_babytags;
    @ViewById
    protected RelativeLayout third_rl;
    @ViewById
    protected LinearLayout fourth_ll;
    @ViewById
    protected Button myinfo_optbtn;

    /**
     * userinfo holds data.user and babyinfo holds data.baby, which is read as an array; both stay
     * null until the first reply.
     */
    private JsonData userinfo, babyinfo;
    @AfterViews

    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myinfo_toolbar);
        toolbar.setTitle("个人信息");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyinfoDataEvent event) {
                userinfo = event.data.optJson("data").optJson("user");
                babyinfo = event.data.optJson("data").optJson("baby");
                showMyInfo();
            }
        }).tryToRegisterIfNot();
        //昵称刷新事件到达时重新获取个人信息
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyinfoNameRefreshDataEvent event) {
                getDatas();
            }
        }).tryToRegisterIfNot();
        // The request is sent only after both handlers are in place.
        getDatas();
    }

    private void showMyInfo() { //个人信息展示
        myinfo_nickname.setText(userinfo.optString("nickname"));
        // Only the first baby is shown; with none, the baby details are hidden and the add-baby
        // section shows instead.
        if(babyinfo.length()>0) {
            third_rl.setVisibility(View.VISIBLE);
            fourth_ll.setVisibility(View.GONE);
            myinfo_babysex.setText(babyinfo.optJson(0).optString("sex"));
            myinfo_babyyear.setText(babyinfo.optJson(0).optString("child_birth_year") + " 年");
            myinfo_babytags.setText(babyinfo.optJson(0).optString("tag"));
        } else {
            third_rl.setVisibility(View.GONE);
            fourth_ll.setVisibility(View.VISIBLE);
        }
        // The launcher icon is shown while the avatar loads and also if loading fails.
        Picasso.with(this).load(userinfo.optString("face_img")).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(myinfo_avatar);
    }

    private void getDatas() {
        ACache mCache = ACache.get(this);
        String token = mCache.getAsString("token");
        MyinfoDataModel.getMyinfoDetail(token);
    }

    @AfterExtras
    public void afterExtra() {

    }

    @Click(R.id.myinfo_btn_nickname)
    public void nicknameClick() { //修改昵称
        Intent i = new Intent(this, MyinfoNameActivity_.class);
        // The current nickname, once the profile is in, is passed to the edit screen to pre-fill it.
        if (userinfo != null) i.putExtra("nickname", userinfo.optString("nickname"));
        startActivity(i);
    }

    @Click(R.id.myinfo_btn_addbaby)
    public void addBabyClick() { //新增宝宝
        Intent i = new Intent(this, MyinfoBabyActivity_.class);
        startActivity(i);
    }

    @Click(R.id.myinfo_btn_logout)
    public void logout() { //登出
        // The cached token is removed first; finish only schedules the close, so the requests
        // below still run.
        ACache mCache = ACache.get(getApplication());
        mCache.remove("token");
        this.finish();

        MeDataModel.getMe("");

        HashMap<String, Object> data = new HashMap<String, Object>();
        // Reloads the goods lists: hot items sorted by popularity, then toplist 2 and toplist 1,
        // each under its own request type.
        data.put("sort", "popular");
        GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.Hot, false, true);

        HashMap<String, Object> data_top2 = new HashMap<String, Object>();
        data_top2.put("toplist", 2);
        GoodsListDataModel.getGoodsList(data_top2, GoodsListDataModel.GoodsListRequestType.TopPlay, false, false);

        HashMap<String, Object> data_top1 = new HashMap<String, Object>();
        data_top1.put("toplist", 1);
        GoodsListDataModel.getGoodsList(data_top1, GoodsListDataModel.GoodsListRequestType.TopLearn, false, false);
    }
}
