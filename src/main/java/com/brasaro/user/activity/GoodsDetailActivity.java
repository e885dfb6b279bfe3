/*
 * Shows the detail page for one goods item. Once extras are injected, it requests the detail for
 * good_id. The GoodsDetailDataEvent reply then fills goods, makes the toolbar the action bar and
 * renders the banner, seller, comment summary, HTML details and either a comment button or a
 * sell-form list. The shared goods JSON is later read by the menu, the seller-image click, sharing
 * and sell-form taps, so those paths rely on a reply having arrived. Login events re-request the
 * detail and re-render the page, while the cached token decides whether favorites, comments and
 * purchases go ahead or send the user to login first.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brasaro.user.R;
import com.brasaro.user.adapter.SellFormsListAdapter;
import com.brasaro.user.datamodel.CommentsDataModel;
import com.brasaro.user.datamodel.FavoritesDataModel;
import com.brasaro.user.datamodel.GoodsDetailDataModel;
import com.brasaro.user.datamodel.NoBuyDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoCommentsDataEvent;
import com.brasaro.user.event.GoodsDetailDataEvent;
import com.brasaro.user.event.LoginDataEvent;
import com.brasaro.user.event.NoBuyDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.util.Utils;
import com.brasaro.user.widget.BaListView;
import com.brasaro.user.widget.ObserveScrollView;
import com.brasaro.user.widget.SliderBannerController;
import com.squareup.picasso.Picasso;

import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.banner.SliderBanner;

import java.util.ArrayList;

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
 * Implements SellFormsClick so that the SellFormsListAdapter built in showGoodsDetail can route a
 * tapped sell-form row back to sellFormOnClick with its position.
 */
@EActivity(R.layout.activity_goods_detail)
public class GoodsDetailActivity extends ToolBarBaseActivity implements SellFormsListAdapter.SellFormsClick {

    /**
     * Injected intent extra. It is sent with every detail, favorite, comment and buy-info related
     * request and forwarded to the login, comment and buy screens.
     */
    @Extra
    String good_id;
    private String TAG = "GoodsDetailActivity";

    // 是否喜欢
    public Boolean heart = false;
    /**
     * Holds the "data" object of the latest GoodsDetailDataEvent. It is null until the first reply
     * and is replaced whenever a login triggers a re-fetch.
     */
    private JsonData goods;

    @ViewById(R.id.detail_toolbar)
    protected Toolbar toolbar;
    // 名字
    @ViewById(R.id.name)
    protected TextView name;
    // 标签
    @ViewById(R.id.goods_tags)
    protected TextView goods_tags;
    // 年龄
    @ViewById(R.id.age)
    protected TextView age;
    // 地址
    @ViewById(R.id.address)
    protected TextView address;
    // 组织图
    @ViewById(R.id.org_img)
    protected ImageView org_img;
    // 教师图
    @ViewById(R.id.tea_img)
    protected ImageView tea_img;
    // 组织名称
    @ViewById(R.id.saler_name)
    protected TextView saler_name;
    // 组织
    @ViewById(R.id.org_rl)
    protected RelativeLayout org_rl;
    // 评论
    @ViewById(R.id.comments_ll)
    protected LinearLayout comments_ll;
    // 我要评价按钮
    @ViewById(R.id.goods_gocomment)
    protected Button goods_gocommentbtn;
    // 更多信息
    @ViewById(R.id.details_ll)
    protected LinearLayout details_ll;
    // 卖单
    @ViewById(R.id.sell_forms_ll)
    protected BaListView sell_forms_ll;
    // 轮播图
    @ViewById(R.id.sliderBanner)
    protected SliderBanner sliderBanner;
    // 单个价格
    @ViewById(R.id.goods_singleprice)
    protected TextView singleprice;
    /**
     * Wraps the comment button and is hidden when the goods lists sell forms instead.
     */
    @ViewById(R.id.go_comment_fl)
    protected RelativeLayout go_comment_fl;
    // 上下滚动
    @ViewById(R.id.scrollView)
    protected ObserveScrollView scrollView;


    /**
     * Application-level cache read only for the "token" string. Every check here treats a null or
     * empty token the same way, as not logged in.
     */
    public ACache mCache;

    /**
     * Built from goods on the first share and reused for every later share.
     */
    private OnekeyShare oks;
    /**
     * Rows from goods "sell_forms" that back the sell-form list adapter.
     */
    private ArrayList<JsonData> sell_forms;
    /**
     * Syncs the favorite icon and the heart flag with the server's "fav" value: "fa-heart-o" means
     * not favorited, and any other value means favorited. This reads goods, so it relies on a
     * detail reply having been stored.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_favorite);
        if(goods.optString("fav").equals("fa-heart-o")) {
            heart = false;
            item.setIcon(R.drawable.notshoucang);
        } else {
            heart = true;
            item.setIcon(R.drawable.shoucang);
        }

        return true;
    }
    /**
     * Toolbar background in the main color. It starts fully transparent, and the scroll listener
     * in showGoodsDetail raises its alpha.
     */
    private ColorDrawable drawable;
    /**
     * Runs once the views are bound. It prepares the toolbar background, the cache and the banner,
     * then registers the event handlers that drive the rest of the page.
     */
    @AfterViews

    public void after(){

        AddActivityUtil.addActivity(this);

        drawable = new ColorDrawable(getResources().getColor(R.color.maincolor));
        drawable.setAlpha(0);

        mCache = ACache.get(getApplication());
        // Must come before any detail is shown, because showGoodsDetail plays images through the
        // controller created here.
        initSliderBanner();

        // On each detail reply, this stores goods, installs the transparent toolbar as the action
        // bar with back navigation and menu handling, and then renders the page.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodsDetailDataEvent event) {
                goods = event.data.optJson("data");
                toolbar.setBackgroundDrawable(drawable);
                toolbar.setTitle("");
                toolbar.setTitleTextColor(getResources().getColor(R.color.white));
                // The toolbar only becomes the action bar here, after goods is set, so the menu
                // prepared from it can read goods.
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                toolbar.setOnMenuItemClickListener(onMenuItemClick);

                showGoodsDetail();
            }
        }).tryToRegisterIfNot();
        // Stores the buy-info reply's meta message, which sellFormOnClick later shows for
        // submit_type 1 goods.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(NoBuyDataEvent event) {
                nobuy = event.data.optJson("meta").optString("message");
            }
        }).tryToRegisterIfNot();
        // After a login, the detail is fetched again so the page re-renders with the logged-in
        // state, such as the comment button and the favorite icon.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(LoginDataEvent event) {
                GoodsDetailDataModel.getGoodsDetail(good_id);
            }
        }).tryToRegisterIfNot();
    }
    /**
     * Handles the toolbar's favorite and share items. It returns true for every item, including
     * unknown ones.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_favorite:
                    // Without a token, the user is sent to login with good_id, and the icon is
                    // left unchanged.
                    if(mCache.getAsString("token") == null || mCache.getAsString("token").equals("")  ) {

                        Intent intent = new Intent();
                        intent.putExtra("good_id",good_id);
                        intent.setClass(GoodsDetailActivity.this, LoginActivity_.class);
                        startActivity(intent);
                    } else{
                        // Sends the collect request and flips the icon and the heart flag right
                        // away, without waiting for a reply. No reply handler for this request is
                        // registered here.
                        FavoritesDataModel.getCollect(mCache.getAsString("token"), good_id, "1");
                        if(heart) {
                            item.setIcon(R.drawable.notshoucang);
                            heart = false;
                        } else{
                            item.setIcon(R.drawable.shoucang);
                            heart = true;
                        }
                    }

                    break;
                case R.id.action_share:
                    showShare();
                    break;
            }
            return true;
        }
    };



    /**
     * Opens the seller's page by saler_type. Type 1 passes bamaso_id as "org_id" to the
     * organization screen, and any other type passes it as "owner" to the teacher screen.
     */
    @Click(R.id.org_img)
    public void click(){

        if(goods.optInt("saler_type") == 1) {
            Intent intent = new Intent(this, OrgDetailActivity_.class);
            intent.putExtra("org_id",goods.optString("bamaso_id"));
            startActivity(intent);
        } else{
            Intent intent = new Intent(this, TeaDetailActivity_.class);
            intent.putExtra("owner",goods.optString("bamaso_id"));
            startActivity(intent);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_goods_detail, menu);
        return true;
    }

    /**
     * Only action_settings is consumed here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Up/Home button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Fires the detail request as soon as good_id is injected. The reply is handled by the
     * GoodsDetailDataEvent handler registered in after().
     */
    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
        GoodsDetailDataModel.getGoodsDetail(good_id);
    }

    // 显示详情
    private int height = Utils.getGoodsImgHeight();
    /**
     * Message from the buy-info reply. While it is still empty, tapping a sell form on a
     * submit_type 1 goods shows nothing.
     */
    private String nobuy="";
    /**
     * Renders the whole page from goods and may register a comment-status handler and issue
     * comment or buy-info requests. It can run more than once, once per detail reply.
     */
    private void showGoodsDetail(){
        // Fades the toolbar in over the first height pixels of scroll and shows the goods name as
        // the title once the scroll reaches height.
        scrollView.setScrollListener(new ObserveScrollView.ScrollListener() {
            @Override
            public void scrollOritention(int l, int t, int oldl, int oldt) {
                Drawable d = toolbar.getBackground();
                if(t < 0) {
                    d.setAlpha(0);
                    toolbar.setTitle("");
                } else if(t>=0 && t<height) {
                    // The alpha scales linearly from 0 to 255. For example, with height 400 and t
                    // 200, 0.5 × 255 = 127.5 is truncated to 127.
                    d.setAlpha((int) ( (t * 1.0 / height) * 255));
                    toolbar.setTitle("");
                } else{
                    toolbar.setTitle(goods.optString("name"));
                }

            }
        });

        // The banner controller expects objects with a "name" field, so each image URL string from
        // goods_img is wrapped as {"name": url}.
        JsonData goods_img = goods.optJson("goods_img");
        JSONArray goods_imgs = new JSONArray();
        for(int i = 0; i < goods_img.length(); i ++) {
            JSONObject data = new JSONObject();
            try {
                data.put("name",goods_img.optString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            goods_imgs.put(data);
            Log.i("data", goods_imgs.toString());
        }
        sliderBannerController.play(JsonData.create(goods_imgs));

        name.setText(goods.optString("name"));
        goods_tags.setText(goods.optString("goods_tags"));
        age.setText(goods.optString("age"));
        address.setText(goods.optString("address"));

        // The seller image goes into org_img for saler_type 1 and into tea_img otherwise. Only
        // that view is made visible, and both branches load the "org_img" URL at screen width by
        // goods image height.
        int saler_type = goods.optInt("saler_type");
        if(saler_type == 1) {
            org_img.setVisibility(View.VISIBLE);
            tea_img.setVisibility(View.GONE);
            Picasso.with(this)
                    .load(goods.optString("org_img"))
                    .resize(LocalDisplay.SCREEN_WIDTH_PIXELS,Utils.getGoodsImgHeight())
                    .into(org_img);
        } else{
            org_img.setVisibility(View.GONE);
            tea_img.setVisibility(View.VISIBLE);
            Picasso.with(this)
                    .load(goods.optString("org_img"))
                    .resize(LocalDisplay.SCREEN_WIDTH_PIXELS,Utils.getGoodsImgHeight())
                    .into(tea_img);
        }
        saler_name.setText(goods.optString("saler_name"));


        // When submit_type is the string "2", the page hides the sell-form list and shows a
        // comment button instead. The button's label and action depend on login and on the
        // comment-status reply.
        if(goods.optString("submit_type").equals("2")) {
            sell_forms_ll.setVisibility(View.GONE);
            if(mCache.getAsString("token") != null && !mCache.getAsString("token").equals("") ) {
                // The price line is only filled in for logged-in users.
                singleprice.setText("价格："+goods.optString("price"));
                // Sets up the comment button from the comment-status reply. Code "200" opens the
                // editor to write a new comment, "201" opens it to change an existing one, and any
                // other code shows the reply's message.
                EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
                    public void onEvent(GoCommentsDataEvent event) {

                        final JsonData data = event.data.optJson("data");
                        if (event.data.optJson("meta").optString("code").equals("200")) {
                            goods_gocommentbtn.setText("我要评论");
                            goods_gocommentbtn.setTextSize(14);
                            goods_gocommentbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i("dianji", "我要评论");
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", goods.optString("name"));
                                    bundle.putString("good_id", good_id);
                                    bundle.putString("tags", data.optString("tags"));
                                    bundle.putString("seller", data.optString("seller"));
                                    bundle.putString("address", data.optString("address"));
                                    // A price of "0" is passed as the free label; any other price
                                    // is prefixed with the yuan sign, so "25" becomes "￥25".
                                    bundle.putString("price", goods.optString("price").equals("0") ? "免费" : "￥" + goods.optString("price"));

                                    intent.putExtra("bundle", bundle);
                                    intent.setClass(GoodsDetailActivity.this, CommentEditActivity_.class);
                                    startActivity(intent);
                                }
                            });
                        } else if (event.data.optJson("meta").optString("code").equals("201")) {
                            // For code "201", the reply's "order" and "comment" values are also
                            // passed so the editor can start from the existing comment.
                            goods_gocommentbtn.setText("修改评论");
                            goods_gocommentbtn.setTextSize(14);
                            goods_gocommentbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i("dianji", "修改评论");
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("good_id", good_id);
                                    bundle.putString("name", goods.optString("name"));
                                    bundle.putString("tags", data.optString("tags"));
                                    bundle.putString("seller", data.optString("seller"));
                                    bundle.putString("address", data.optString("address"));
                                    bundle.putString("order", data.optString("order"));
                                    bundle.putString("comment", data.optString("comment"));
                                    bundle.putString("price", goods.optString("price").equals("0") ? "免费" : "￥" + goods.optString("price"));
                                    intent.putExtra("bundle", bundle);
                                    intent.setClass(GoodsDetailActivity.this, CommentEditActivity_.class);
                                    startActivity(intent);
                                }
                            });
                        } else{
                            Toast.makeText(GoodsDetailActivity.this,event.data.optJson("meta").optString("message"),Toast.LENGTH_SHORT).show();
                        }
                    }
                }).tryToRegisterIfNot();
                // Issued after the handler above is registered; its reply arrives as a
                // GoCommentsDataEvent.
                CommentsDataModel.getComments(mCache.getAsString("token"), good_id);

            } else{
                // When not logged in, the button shows a login prompt and opens login, without
                // passing good_id.
                goods_gocommentbtn.setText("我要评论");
                goods_gocommentbtn.setTextSize(14);
                goods_gocommentbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(GoodsDetailActivity.this,"请先登录示例应用",Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        intent.setClass(GoodsDetailActivity.this, LoginActivity_.class);
                        startActivity(intent);
                    }
                });
            }
        } else{
            // For any other submit_type, the comment frame is hidden and the sell forms are
            // listed. The adapter gets the "btnover" and "btnvalue" strings from goods and this
            // activity as the tap callback.
            go_comment_fl.setVisibility(View.GONE);
            sell_forms = goods.optJson("sell_forms").toArrayList();
            SellFormsListAdapter sellFormsListAdapter = new SellFormsListAdapter(GoodsDetailActivity.this,R.layout.sell_forms_item,sell_forms,this,goods.optString("btnover"),goods.optString("btnvalue"));
            sell_forms_ll.setAdapter(sellFormsListAdapter);
        }

        // A count of "0" shows a placeholder. Otherwise one comment's contents, nickname and time
        // are shown, plus a link to the full list. A detail fetched again (after a login) replaces
        // what the last one showed.
        comments_ll.removeAllViews();
        details_ll.removeAllViews();
        if(!goods.optJson("comments").optString("count").equals("0")) {
            TextView nameTv1 = new TextView(this);
            nameTv1.setTextSize(16);
            nameTv1.setText(goods.optJson("comments").optString("contents"));
            comments_ll.addView(nameTv1);
            TextView nameTv3 = new TextView(this);
            nameTv3.setTextSize(16);
            nameTv3.setText(goods.optJson("comments").optString("nickname"));
            comments_ll.addView(nameTv3);
            TextView nameTv2 = new TextView(this);
            nameTv2.setTextSize(16);
            nameTv2.setText(goods.optJson("comments").optString("created_at"));
            comments_ll.addView(nameTv2);
            TextView btnLesson = new TextView(this);
            btnLesson.setText("点击查看更多评价");
            btnLesson.setTextSize(18);
            btnLesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("good_id", good_id);
                    intent.setClass(GoodsDetailActivity.this, CommentsActivity_.class);
                    startActivity(intent);
                }
            });
            comments_ll.addView(btnLesson);
        } else{
            TextView nameTv2 = new TextView(this);
            nameTv2.setTextSize(16);
            nameTv2.setText("暂无评论！");
            comments_ll.addView(nameTv2);
        }

        // Each detail entry with non-empty "content" becomes a title TextView followed by a
        // WebView of its HTML, in server order. Entries with empty content are skipped.
        JsonData details = goods.optJson("details");
        for(int i = 0; i < details.length(); i ++) {
            JsonData data = details.optJson(i);
            String html;
            if(!data.optString("content").equals("")) {
                TextView nameTv = new TextView(this);
                nameTv.setTextSize(16);
                nameTv.setText(data.optString("name"));
                WebView contentWV = new WebView(this);
                WebSettings webSettings = contentWV.getSettings();

                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                html = data.optString("content");
                // Prepends a style rule that caps images at the view width and keeps their aspect
                // ratio.
                String head = "<head><style>img{max-width:100%;height:auto;}</style></head>";

                html = head + html;
                // With a null base URL, the WebView loads the content against "about:blank", so
                // only absolute resource URLs in the HTML resolve.
                contentWV.loadDataWithBaseURL(
                        null,
                        html,
                        "text/html",
                        "UTF-8",
                        null);
                details_ll.addView(nameTv);
                details_ll.addView(contentWV);
            }

        }
        // Compared as an int here, unlike the string check above. Goods with submit_type 1 take
        // the sell-form path, and the buy-info message fetched here decides what a sell-form tap
        // does.
        if(goods.optInt("submit_type") == 1) {

            NoBuyDataModel.getBuyInfo();

        }
    }



    /**
     * Sizes the banner to screen width by the goods image height, the same height the scroll fade
     * uses, and wraps it in the controller used by showGoodsDetail.
     */
    private void initSliderBanner() {
        LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(
                LocalDisplay.SCREEN_WIDTH_PIXELS, Utils.getGoodsImgHeight());
        sliderBanner.setLayoutParams(lyp);

        sliderBannerController = new SliderBannerController(sliderBanner);

    }
    SliderBannerController sliderBannerController;
    /**
     * Creates the share dialog on the first call only, so later shares use the goods that was
     * current at that first call.
     */
    private void showShare() {
        if (oks == null) {
            initShare();
        }
        oks.show(this);
    }

    private void initShare(){
        oks = Utils.shareContent(getBaseContext(),goods);
    }

    /**
     * Handles a tap on a sell form. Without a token, it shows a login prompt and opens login with
     * good_id. For submit_type 1, it shows only the buy-info message. Otherwise, it opens the buy
     * flow for the tapped form.
     */
    @Override
    public void sellFormOnClick(int position) {
        if(mCache.getAsString("token") != null && !mCache.getAsString("token").equals("") ) {
            if(goods.optInt("submit_type")==1) {
                if(!nobuy.equals("")) {
                    Toast.makeText(getApplicationContext(),nobuy, Toast.LENGTH_SHORT).show();
                }

            } else{
                Intent intent = new Intent(GoodsDetailActivity.this, BuyFlowActivity_.class);
                intent.putExtra("good_id", good_id);
                // Passed as a string, so position 2 is sent as "2", along with the goods' "buymax"
                // value.
                intent.putExtra("sell_index", ""+position);
                intent.putExtra("buymax",goods.optString("buymax"));
                startActivity(intent);
            }
        } else{
            Toast.makeText(this,"请先登录示例应用",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity_.class);
            intent.putExtra("good_id", good_id);
            startActivity(intent);
        }

    }
}
