/*
 * Shows one goods, activity or course item, found by good_id, and lets the user favourite it, chat
 * with the seller, share it, read details and comments, and go on to buy, sign up or comment. The
 * id comes from the launch extras or, when opened from a push notification, from the
 * notification's custom JSON; the detail is then requested and comes back as a
 * GoodsDetailDataEvent. Only after that event sets goods does showGoodsDetail fill the views, so
 * every click handler that reads goods first checks it for null. Login state is the "token" string
 * in ACache, which also holds a per-item favourite flag under the key good_id + "fav". When opened
 * from a push, back goes to the main screen instead of the previous one.
 */
package com.brasaro.user.activity.good;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.activity.buyflow.BuyFlowActivity_;
import com.brasaro.user.adapter.Detail3Adapter;
import in.srain.cube.util.LocalDisplay;
import com.brasaro.user.datamodel.CommentsDataModel;
import com.brasaro.user.datamodel.FavoritesDataModel;
import com.brasaro.user.datamodel.GoodsDetailDataModel;
import com.brasaro.user.datamodel.ImAddFriend;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoCommentsDataEvent;
import com.brasaro.user.event.GoodsDetailDataEvent;
import com.brasaro.user.event.ImAddFriendEvent;
import com.brasaro.user.event.LoginDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.util.ToastUtil;
import com.brasaro.user.util.Utils;
import com.brasaro.user.util.WaitDialogUtil;
import com.brasaro.user.widget.ObserveScrollView;
import com.brasaro.user.widget.SliderBannerController;
import com.bumptech.glide.Glide;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import in.srain.cube.request.JsonData;
import in.srain.cube.views.banner.SliderBanner;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情单个商品、活动、课程页面
 */
@EActivity(R.layout.activity_goods_detail)
public class GoodsDetailActivity extends ToolBarBaseActivity {

    @ViewById(R.id.detail_toolbar)
    protected Toolbar toolbar;
    @ViewById
    protected SliderBanner sliderBanner;
    @ViewById
    protected ProgressBar progress;
    @ViewById(R.id.type)
    protected TextView type;
    @ViewById(R.id.goods_singleprice)
    protected TextView singleprice;
    @ViewById
    protected TextView good_name, status, price, target, timefromto, num, havebeen;
    @ViewById
    protected TextView saler_name, name, address, good_tags, text_commentnum;
    @ViewById
    protected ListView comment_list;
    @ViewById
    protected LinearLayout golove_good, normal_good, charity, lin_buyknow, text_gocomment;
    @ViewById
    protected LinearLayout details_ll;
    @ViewById
    protected RelativeLayout org_rl, go_comment_fl, text_godetail;
    @ViewById
    protected ObserveScrollView scrollView;
    @Extra
    String good_id;
    @ViewById
    protected Button btn_gopay;
    @ViewById
    public Button btn_shoucang;
    @ViewById
    protected TextView goods_singleprice_old, text_percentage, text_ncommtent;
    /**
     * Holds the "data" object of the last successful detail response; it stays null until that
     * response arrives, and the click handlers and onResume test for that.
     */
    private JsonData goods;
    SliderBannerController sliderBannerController;
    /**
     * Tracks which favourite icon is shown: fav() sets it true and nfav() sets it false, and the
     * favourite button reads it to decide which way to toggle.
     */
    public Boolean heart = false;
    /**
     * The banner's pixel height, which is also the scroll distance over which the toolbar fades
     * from transparent to opaque in showGoodsDetail.
     */
    private int height = Utils.getGoodsImgHeight();
    String nameid = "", name_nicheng = "", name_img = "";
    Drawable favIcon;

    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
        // A non-null result means the screen was opened from a notification; its custom content is
        // parsed as JSON for a "good_id".
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String customContent = click.getCustomContent();
            if (customContent != null && customContent.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(customContent);
                    // Extras win here: the push id is used only when no good_id extra was
                    // injected, and only then is xgpush set, so back leads to the main screen only
                    // for push launches.
                    if (good_id == null) {
                        xgpush = true;
                        good_id = jsonObject.getString("good_id");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The handler below uses toolbar, drawable and rel_gif, which after() sets once views are
        // injected, so it depends on the response arriving after that.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodsDetailDataEvent event) {
                // a detail of another goods (another instance of this screen asked for it) is not ours
                if (!event.data.optJson("data").optString("good_id", good_id).equals(good_id)) return;
                //联网成功，绑定数据并显示详情
                if (event.data.optJson("meta").optString("code").equals("200")) {
                    goods = event.data.optJson("data");
                    nameid = event.data.optJson("data").optString("bamaso_id");
                    name_nicheng = event.data.optJson("data").optString("saler_name");
                    name_img = event.data.optJson("data").optString("org_img");
                    // drawable starts at alpha 0, so the toolbar is transparent over the banner
                    // until the scroll listener raises its alpha.
                    toolbar.setBackgroundDrawable(drawable);
                    toolbar.setTitle("");
                    toolbar.setTitleTextColor(getResources().getColor(R.color.white));
                    setSupportActionBar(toolbar);
                    toolbar.setNavigationIcon(R.drawable.back);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A push launch has no screen of ours behind it: finish, open the main
                            // screen, and clear the flag so a later back behaves normally.
                            if (xgpush) {
                                GoodsDetailActivity.this.finish();
                                GoodsDetailActivity.this.startActivity(new Intent(GoodsDetailActivity.this, MainActivity_.class));
                                xgpush = !xgpush;
                            } else {
                                onBackPressed();
                            }

                        }
                    });
                    toolbar.setOnMenuItemClickListener(onMenuItemClick);
                    showGoodsDetail();
                    // Hides the loading GIF overlay that after() made visible while the detail was
                    // loading.
                    rel_gif.setVisibility(View.GONE);
                } else {
                    ToastUtil.show(GoodsDetailActivity.this, "获取错误");
                }
            }
        }).tryToRegisterIfNot();
        // Starts the request whose answer comes back to the handler above as a
        // GoodsDetailDataEvent.
        GoodsDetailDataModel.getGoodsDetail(good_id);
    }

    private ColorDrawable drawable;
    public ACache mCache;

    /**
     * Runs once views are injected: starts the loading GIF, builds the transparent toolbar
     * background, sizes the banner, and registers the handlers for login and chat events.
     */
    @AfterViews
    public void after() {
        init_gifview();
        AddActivityUtil.addActivity(this);
        // Main colour with alpha 0; the scroll listener raises the alpha of the toolbar
        // background, which is this drawable once the detail arrives.
        drawable = new ColorDrawable(getResources().getColor(R.color.maincolor));
        drawable.setAlpha(0);
        mCache = ACache.get(getApplication());
        rel_gif.setVisibility(View.VISIBLE);
        initSliderBanner();
        // After a login the detail is fetched again, so fields that depend on the user, such as
        // "fav", are refreshed; showGoodsDetail clears details_ll before refilling it.
        EventCenter.bindContainerAndHandler(GoodsDetailActivity.this, new BmSimpleEventHandler() {
            public void onEvent(LoginDataEvent event) {
                GoodsDetailDataModel.getGoodsDetail(good_id);
            }
        }).tryToRegisterIfNot();
        // Answers the request sent from the chat button: it opens the chat screen with the
        // seller's bamaso_id and a card of this item, using the first image, the name and the
        // price. goods is set here, because the chat button returns early while goods is null.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(ImAddFriendEvent event) {
                JsonData goods_img = goods.optJson("goods_img");
                Intent intent = new Intent(getApplicationContext(), ChatActivity.class)
                        .putExtra("img_selected", 1);
                intent.putExtra("userId", goods.optString("bamaso_id"));
                intent.putExtra("name_nicheng", name_nicheng);
                intent.putExtra("name", goods.optString("name"));
                intent.putExtra("price", goods.optString("price"));
                intent.putExtra("image_url", goods_img.optString(0));
                intent.putExtra("type", 1);
                // Closes the wait dialog that chatclick opened before sending the friend request.
                WaitDialogUtil.dissMiss();
                startActivity(intent);
            }
        }).tryToRegisterIfNot();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The favourite entry of the inflated menu is always hidden; favouriting goes through
        // btn_shoucang instead.
        MenuItem goodsMenu = menu.findItem(R.id.action_favorite);
        goodsMenu.setVisible(false);
        return true;
    }

    /**
     * Handles toolbar menu clicks; only the share item does anything, and every click counts as
     * handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int id = menuItem.getItemId();
            switch (id) {
                case R.id.action_share:
                    showShare();
                default:
                    break;
            }
            return true;
        }
    };


    @Click({R.id.btn_shoucang, R.id.btn_chat})
    public void chatclick(View view) {
        if (goods == null) return; // the detail has not come yet
        switch (view.getId()) {
            case R.id.btn_shoucang:
                // An absent or empty token means not logged in, so both the favourite and the pay
                // buttons send the user to login first.
                if (mCache.getAsString("token") == null || mCache.getAsString("token").equals("")) {
                    login();
                } else {
                    // The collect request is sent and then the icon is flipped locally without
                    // waiting for a reply; the new state goes into the cache so onResume can
                    // restore it.
                    FavoritesDataModel.getCollect(mCache.getAsString("token"), good_id, "1");
                    if (heart) {
                        nfav();
                        // Stores "" to mean not favourited and "active" to mean favourited;
                        // onResume shows the favourite icon only for "active".
                        mCache.put(goods.optString("good_id") + "fav", "");
                    } else {
                        fav();
                        mCache.put(goods.optString("good_id") + "fav", "active");
                    }
                }
                break;
            case R.id.btn_chat:
                // Chat needs the chat SDK's own login, not the token: the friend request is sent
                // first, and the chat opens when ImAddFriendEvent arrives.
                if (!DemoHXSDKHelper.getInstance().isLogined()) {
                    login();
                } else {
                    WaitDialogUtil.showDialog(this);
                    ImAddFriend.addUserList(BrasaroApplication.getInstance()
                                    .getUserName(),
                            goods.optString("bamaso_id"));
                }
                break;
        }

    }

    private LinearLayout rel_gif;

    /**
     * Finds the loading overlay and plays the loading GIF in it; it must run before rel_gif is
     * used in after().
     */
    public void init_gifview() {
        rel_gif = (LinearLayout) findViewById(R.id.rel_gif);
        ImageView gifview = (ImageView) findViewById(R.id.gifview);
        Glide.with(this).load(R.drawable.loading_gif).placeholder(R.drawable.loading_gif).into(gifview);
    }

    /**
     * Shows the filled favourite icon; setBounds is needed because setCompoundDrawables draws
     * nothing for a drawable without bounds.
     */
    public void fav() {
        heart = true;
        favIcon = getResources().getDrawable(R.drawable.detail_shoucang);
        favIcon.setBounds(0, 0, favIcon.getMinimumWidth(), favIcon.getMinimumHeight());
        btn_shoucang.setCompoundDrawables(favIcon, null, null, null);
    }

    /**
     * Same as fav() but with the empty icon, and it sets heart to false.
     */
    public void nfav() {
        heart = false;
        favIcon = getResources().getDrawable(R.drawable.detail_shoucang_n);
        favIcon.setBounds(0, 0, favIcon.getMinimumWidth(), favIcon.getMinimumHeight());
        btn_shoucang.setCompoundDrawables(favIcon, null, null, null);
    }

    public void login() {
        Toast.makeText(this, "请先登录爸妈搜", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, LoginActivity_.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_goods_detail, menu);
        return true;
    }

    /**
     * Returns true for the settings item and passes all other items to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the whole screen from goods. The layout depends on "submit_type": "3" uses the
     * fundraising block with target and progress, "2" makes the pay button a comment button, and
     * "0" or "1" makes it a buy or sign-up button. The details and banner parts are shared by all
     * types.
     */
    private void showGoodsDetail() {
        btn_gopay.setVisibility(View.VISIBLE);
        org_rl.setVisibility(View.VISIBLE);
        scrollView.setScrollListener(new ObserveScrollView.ScrollListener() {
            @Override
            public void scrollOritention(int l, int t, int oldl, int oldt) {
                Drawable d = toolbar.getBackground();
                // A negative t (overscroll) keeps the toolbar clear. Within the banner height the
                // alpha is t / height * 255, for example t = 300 with height = 600 gives 127. Past
                // the banner the item's name appears as the title.
                if (t < 0) {
                    d.setAlpha(0);
                    toolbar.setTitle("");
                } else if (t >= 0 && t < height) {
                    d.setAlpha((int) (t * 1.0 / height * 255));
                    toolbar.setTitle("");
                } else {
                    toolbar.setTitle(goods.optString("name"));
                }
            }
        });
        // Each image URL string is wrapped as {"name": url} because that is the item shape passed
        // to the banner controller.
        JsonData goods_img = goods.optJson("goods_img");
        JSONArray goods_imgs = new JSONArray();
        for (int i = 0; i < goods_img.length(); i++) {
            JSONObject data = new JSONObject();
            try {
                data.put("name", goods_img.optString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            goods_imgs.put(data);
        }
        sliderBannerController.play(JsonData.create(goods_imgs));
        // The server's "fav" field decides the first icon: "fa-heart-o" shows the empty heart, and
        // any other value shows the filled one.
        if (goods.optString("fav").equals("fa-heart-o")) {
            nfav();
        } else {
            fav();
        }
        // Only the exact string "0.00" shows the free-trial label; any other value, including "0",
        // is shown with a yuan sign.
        if (goods.optString("price").equals("0.00")) {
            singleprice.setText("免费体验");
        } else {
            singleprice.setText("￥" + goods.optString("price"));
        }
        // The old price is shown, struck through, only when it is neither empty nor the text
        // "null"; otherwise the field is cleared.
        if (!goods.optString("orig_price").equals("") && goods.optString("orig_price") != null && !goods.optString("orig_price").equals("null")) {
            goods_singleprice_old.setText("￥" + goods.optString("orig_price"));
            goods_singleprice_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            goods_singleprice_old.setText("");
        }
        // Type "3" hides the normal block. The status text sets the colour and whether the pay
        // button can be clicked: ended and warming-up items are not clickable and show the
        // server's "btnvalue", and only the in-progress status leaves it clickable.
        if (goods.optString("submit_type").equals("3")) {
            golove_good.setVisibility(View.VISIBLE);
            normal_good.setVisibility(View.GONE);
            good_name.setText(goods.optString("name"));
            status.setText(goods.optString("btnstrstatus"));
            if (goods.optString("btnstrstatus").equals("已结束")) {
                status.setTextColor(Color.GRAY);
                status.setBackgroundResource(R.drawable.hui_lin_shape);
                btn_gopay.setClickable(false);
                btn_gopay.setText(goods.optString("btnvalue"));
            } else if (goods.optString("btnstrstatus").equals("众筹中")) {
                status.setTextColor(Color.RED);
                btn_gopay.setClickable(true);
                status.setBackgroundResource(R.drawable.red_lin_shape);
            } else if (goods.optString("btnstrstatus").equals("预热中")) {
                status.setTextColor(Color.GREEN);
                status.setBackgroundResource(R.drawable.green_lin_shape);
                btn_gopay.setClickable(false);
                btn_gopay.setText(goods.optString("btnvalue"));
            }
            // Both dates are cut to their first 10 characters, the date part of the timestamp.
            timefromto.setText(goods.optString("start_time").substring(0, 10) + " 至 " + goods.optString("validate").substring(0, 10));
            // Raised so far counts "standard" plus "orders". For example standard 3, orders 7,
            // count 20 and price 50 give a target of 1000.0, a raised amount of 500.0, d = 0.5 and
            // 50%.
            int number = goods.optInt("standard") + goods.optInt("orders");
            target.setText("目标 " + goods.optInt("count") * goods.optDouble("price") + " 元");
            double d = (goods.optInt("standard") + goods.optInt("orders")) / goods.optDouble("count");
            havebeen.setText(number * goods.optDouble("price") + "");
            text_percentage.setText(" 元 (" + Math.round(100 * d) + "%)");
            num.setText(goods.optInt("standard") + goods.optInt("orders") + "");
            price.setText(goods.optDouble("price") + "");
            // The percentage text can go above 100, but the progress bar is capped at 100.
            progress.setProgress((int) Math.round(100 * d) > 100 ? 100 : (int) Math.round(100 * d));
            // Overwrites any "btnvalue" text set just above, so this block always ends with the
            // same donation label.
            btn_gopay.setText("我要募捐");
        } else {
            name.setText(goods.optString("name"));
            address.setText(goods.optString("address"));
            saler_name.setText(goods.optString("saler_name"));
            // Comment-type items: without a token the button just reads as comment. With a token,
            // the user's current comment status is fetched first, and the reply picks between
            // comment and edit-comment.
            if (goods.optString("submit_type").equals("2")) {
                if (mCache.getAsString("token") == null || mCache.getAsString("token").equals("")) {
                    btn_gopay.setText("我要评论");
                } else {
                    EventCenter.bindContainerAndHandler(GoodsDetailActivity.this, new BmSimpleEventHandler() {
                        public void onEvent(GoCommentsDataEvent event) {
                            // These values are stored for the pay button. They stay empty and 0
                            // until this event arrives.
                            commentData = event.data.optJson("data");
                            // Code 200 means the user has not commented yet, and 201 means a
                            // comment exists, which the pay button then passes on for editing; any
                            // other code shows the server's message.
                            commentCode = event.data.optJson("meta").optInt("code");
                            if (event.data.optJson("meta").optString("code").equals("200")) {
                                btn_gopay.setText("我要评论");
                            } else if (event.data.optJson("meta").optString("code").equals("201")) {
                                btn_gopay.setText("修改评论");
                            } else {
                                Toast.makeText(GoodsDetailActivity.this, event.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).tryToRegisterIfNot();
                    //获取当前用户对该商品的评论状态
                    CommentsDataModel.getComments(mCache.getAsString("token"), good_id);
                }
            } else if (goods.optString("submit_type").equals("0") || goods.optString("submit_type").equals("1")) {
                // A "btnover" of "1" greys out the button and disables it with the server's label.
                // Otherwise type "0" signs up, type "1" signs up when the price is the string "0",
                // and any other price buys.
                if (goods.optString("btnover").equals("1")) {
                    btn_gopay.setClickable(false);
                    btn_gopay.setBackgroundColor(getResources().getColor(R.color.bc_c7));
                    btn_gopay.setText(goods.optString("btnvalue"));
                } else {
                    if (goods.optString("submit_type").equals("0")) {
                        btn_gopay.setText("我要报名");
                    } else if (goods.optString("price").equals("0")) {
                        btn_gopay.setText("我要报名");
                    } else {
                        btn_gopay.setText("立即购买");
                    }
                }
            }
            // "count" arrives as a string. "0" shows the no-comments text and hides the
            // more-comments link. "1" lists the single comment without the link. Larger counts
            // show the link with the count.
            if (!goods.optJson("comments").optString("count").equals("0")) {
                text_ncommtent.setVisibility(View.GONE);
                text_commentnum.setText("点击查看更多评论(" + goods.optJson("comments").optString("count") + ")");
                if (goods.optJson("comments").optString("count").equals("1")) {
                    text_gocomment.setVisibility(View.GONE);
                }
                detail3Adapter = new Detail3Adapter(this, goods.optJson("comments"));
                comment_list.setAdapter(detail3Adapter);
            } else {
                text_gocomment.setVisibility(View.GONE);
                text_ncommtent.setVisibility(View.VISIBLE);
            }
        }
        JsonData details = goods.optJson("details");
        details_ll.setVisibility(View.VISIBLE);
        // Clears views from any earlier bind, because a login makes this method run again.
        details_ll.removeAllViews();
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(10, 10, 10, 10);
        if (details.length() > 0) {
            for (int i = 0; i < details.length(); i++) {
                JsonData data = details.optJson(i);
                // Sections with one of the three full-detail names are not added inline; the last
                // one found is kept for DetailAllActivity and makes the go-to-detail row visible
                // when its content is not empty.
                if (data.optString("name").equals("课程详情") || data.optString("name").equals("行程介绍") || data.optString("name").equals("详细介绍")) {
                    moredetail = data.optString("content");
                    more_name = data.optString("name");
                    if (moredetail.length() > 0) {
                        text_godetail.setVisibility(View.VISIBLE);
                    }
                } else if (data.optString("name").equals("使用须知")) {
                    cs_content = data.optString("content");
                    continue;
                } else if (data.optString("content").length() > 0) {
                    TextView nameTv = new TextView(this);
                    nameTv.setTextColor(getResources().getColor(R.color.price_font_color));
                    nameTv.setTextSize(13);
                    TextView contentTv = new TextView(this);
                    contentTv.setTextSize(13);
                    contentTv.setTextColor(getResources().getColor(R.color.font_333));
                    nameTv.setText(data.optString("name"));
                    contentTv.setText(data.optString("content"));
                    details_ll.addView(nameTv, p);
                    details_ll.addView(contentTv, p);
                }
            }
        } else {
            // With no detail sections at all, the whole buy-notice block is hidden.
            lin_buyknow.setVisibility(View.GONE);
        }
    }

    String cs_content;
    String more_name;
    /**
     * Starts as an empty object, so optString on it yields empty strings until the comment-status
     * reply replaces it.
     */
    JsonData commentData = JsonData.create("{}");

    /**
     * Opens either the seller's page or the full-detail screen; both need goods to be set.
     */
    @Click({R.id.text_godetail, R.id.org_rl})
    public void click(View view) {
        if (goods == null) return; // the detail has not come yet
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.org_rl:
                if (goods.optString("saler_type") != null && !goods.optString("saler_type").equals("")) {
                    // "saler_type" 1 opens the organisation page keyed by "org_id". Any other
                    // non-empty type opens the teacher page keyed by "owner", both using
                    // bamaso_id.
                    if (goods.optInt("saler_type") == 1) {
                        intent.setClass(this, OrgDetailActivity_.class);
                        intent.putExtra("org_id", goods.optString("bamaso_id"));
                    } else {
                        intent.setClass(this, TeaDetailActivity_.class);
                        intent.putExtra("owner", goods.optString("bamaso_id"));
                    }
                } else {
                    return; // without a seller type the row leads nowhere
                }
                break;
            case R.id.text_godetail:
                // Passes the full-detail text, the notice, the section title and the whole goods
                // JSON as a string to the full-detail screen.
                intent.setClass(this, DetailAllActivity_.class);
                intent.putExtra("moredetail", moredetail);
                intent.putExtra("cs_content", cs_content);
                intent.putExtra("more_name", more_name);
                intent.putExtra("goods_detail", goods.toString());
                intent.putExtra("name_nicheng", name_nicheng);
                break;
        }
        startActivity(intent);
    }

    private String moredetail;

    public Detail3Adapter detail3Adapter = null;

    /**
     * Both the comments link and the pay button need a token; the pay button's target depends on
     * "submit_type".
     */
    @Click({R.id.text_gocomment, R.id.btn_gopay})
    public void text_godetail(View view) {
        if (mCache.getAsString("token") == null || mCache.getAsString("token").equals("")) {
            login();
        } else if (goods != null) { // nothing to open before the detail has come
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.text_gocomment:
                    intent.putExtra("good_id", good_id);
                    intent.setClass(this, CommentsActivity_.class);
                    break;
                case R.id.btn_gopay:
                    if (goods.optString("submit_type").equals("2")) {
                        Bundle bundle = new Bundle();
                        // Only for code 201, an existing comment, are the earlier order and
                        // comment text passed, so the editor opens prefilled.
                        if (commentCode == 201) {
                            bundle.putString("order", commentData.optString("order"));
                            bundle.putString("comment", commentData.optString("comment"));
                        }
                        // Here a price of the string "0" is labelled free, unlike the "0.00" test
                        // in showGoodsDetail.
                        bundle.putString("price", goods.optString("price").equals("0") ? "免费" : "￥" + goods.optString("price"));
                        // commentData is read here regardless of code; before the comment-status
                        // response (or when it failed) it is empty and the editor opens for a new comment.
                        bundle.putString("address", commentData.optString("address"));
                        bundle.putString("type", "goods_comment");
                        bundle.putString("seller", commentData.optString("seller"));
                        bundle.putString("tags", commentData.optString("tags"));
                        bundle.putString("name", goods.optString("name"));
                        bundle.putString("good_id", good_id);
                        intent.putExtra("bundle", bundle);
                        intent.setClass(this, CommentEditActivity_.class);
                    } else {
                        // Every type other than "2" goes to the buy flow with the id, the type as
                        // an int, the price, the sale forms, the purchase limit and the whole
                        // goods JSON.
                        intent.setClass(this, BuyFlowActivity_.class);
                        intent.putExtra("good_id", good_id);
                        intent.putExtra("submit_type", goods.optInt("submit_type"));
                        intent.putExtra("price", goods.optString("price"));
                        intent.putExtra("sell_forms", goods.optJson("sell_forms").toString());
                        intent.putExtra("buymax", goods.optString("buymax"));
                        intent.putExtra("goods", goods.toString());
                    }
                    break;
            }
            startActivity(intent);
        }
    }

    /**
     * Makes the banner full screen width and the same height as the toolbar fade distance, so the
     * toolbar is fully opaque just as the banner scrolls out of view.
     */
    private void initSliderBanner() {
        LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(LocalDisplay.SCREEN_WIDTH_PIXELS,
                Utils.getGoodsImgHeight());
        sliderBanner.setLayoutParams(lyp);
        sliderBannerController = new SliderBannerController(sliderBanner);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the check in doSomethingAfterExtrasInjection, this overwrites good_id whenever a
        // push result with content is present. It does not set xgpush and does not send a new
        // request.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String customContent = click.getCustomContent();
            if (customContent != null && customContent.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(customContent);
                    good_id = jsonObject.getString("good_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports to the push manager that the screen stopped, pairing with the onActivityStarted
        // calls.
        XGPushManager.onActivityStoped(this);
    }

    private OnekeyShare oks;

    /**
     * The share panel is built on first use from goods as it was then and reused afterwards; goods
     * must be set before the share item is used.
     */
    private void showShare() {
        if (oks == null) {
            initShare();
        }
        oks.show(this);
    }

    Boolean xgpush = false;

    private void initShare() {
        oks = Utils.shareContent(getBaseContext(), goods);
    }

    /**
     * Set on the first resume that has a token, so the favourite refresh below runs only on later
     * resumes, such as returning from login or another screen.
     */
    Boolean isfrist = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (mCache.getAsString("token") != null && !mCache.getAsString("token").equals("")) {
            if (isfrist) {
                // the detail data may not have arrived yet
                if (goods == null) {
                    return;
                }
                // A cached flag set by the favourite button wins over the server's "fav" field:
                // "active" shows filled, and any other cached value shows empty. With nothing
                // cached, only "fa-heart" shows the filled icon.
                if (mCache.getAsString(goods.optString("good_id") + "fav") != null) {
                    if (mCache.getAsString(goods.optString("good_id") + "fav").equals("active")) {
                        fav();
                    } else {
                        nfav();
                    }
                } else {
                    if (goods.optString("fav").equals("fa-heart")) {
                        fav();
                    } else {
                        nfav();
                    }
                }
            } else {
                isfrist = true;
            }
        }

    }

    /**
     * The last comment-status code, 0 until a reply arrives; text_godetail prefills the editor
     * only when it is 201.
     */
    private int commentCode = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same push-aware rule as the toolbar's navigation icon. The method
        // returns false for every key, so other keys still reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (xgpush) {
                finish();
                startActivity(new Intent(this, MainActivity_.class));
                xgpush = !xgpush;
            } else {
                onBackPressed();
            }
        }
        return false;
    }

}
