/*
 * Shows a good's full description in a WebView and drives the bottom action button and the
 * favourite and chat buttons for that good. afterView builds the HTML from the launch extras and
 * picks the favourite icon, checking the local cache before the server's field. It then sets up
 * the action button for the good's submit_type: comments (2), or buying and sign-up (0 and 1). The
 * cached login token gates every action; without one, login() opens the login screen. For comment
 * goods a registered event handler fills commentCode and commentData, which click() then packs
 * into the request to the comment editor.
 */
package com.brasaro.user.activity.good;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.activity.buyflow.BuyFlowActivity_;
import com.brasaro.user.datamodel.CommentsDataModel;
import com.brasaro.user.datamodel.FavoritesDataModel;
import com.brasaro.user.datamodel.ImAddFriend;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoCommentsDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.util.Utils;
import com.brasaro.user.util.WaitDialogUtil;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_detailall)
public class DetailAllActivity extends ToolBarBaseActivity {

    /**
     * Raw JSON text of the good; afterView parses it into goods, which every later handler reads.
     */
    @Extra
    String goods_detail;
    JsonData goods;
    @ViewById(R.id.btn_gopay)
    protected Button btn_gopay;
    @ViewById(R.id.details_ll)
    protected LinearLayout details_ll;
    @Extra
    String cs_content;
    @Extra
    String more_name;
    @Extra
    String moredetail;
    @Extra
    String name_nicheng;

    /**
     * HTML body to show; when given it is shown as is, otherwise afterView builds it from the
     * other extras.
     */
    @Extra
    String stingpath;
    @ViewById
    public Button btn_shoucang;
    Drawable favIcon;
    /**
     * Whether the favourite icon is the active one; fav() and nfav() keep it in step with the
     * drawable so chatclick knows which way to toggle.
     */
    public Boolean heart = false;
    public ACache mCache;

    @AfterViews
    public void afterView() {
        AddActivityUtil.addActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "图文详情", DetailAllActivity.this);
        mCache = ACache.get(this.getApplication());
        goods = JsonData.create(goods_detail);
        WebView contentWV = new WebView(this);
        WebSettings webSettings = contentWV.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (stingpath != null) {
            // The video page hands its description whole; there is no good to buy, keep or ask about.
            ((View) btn_gopay.getParent()).setVisibility(View.GONE);
        } else if (cs_content == null) {
            // Example: more_name "A" and moredetail "<p>x</p>" give "<h2>A</h2><p>x</p>"; the
            // usage-notes heading and cs_content go in front only when cs_content was passed.
            stingpath = "<h2>" + more_name + "</h2>" + moredetail;
        } else {
            stingpath = "<h1>使用须知</h1>" + cs_content + "<h2>" + more_name + "</h2>" + moredetail;
        }
        // The style caps images at the WebView's width and keeps their aspect ratio, so wide
        // pictures in the description don't force sideways scrolling.
        String head = "<head><style>img{max-width:100%;height:auto;}</style></head>";
        stingpath = head + stingpath;
        // With no base URL the string is loaded as inline HTML, so relative links in it have
        // nothing to resolve against.
        contentWV.loadDataWithBaseURL(null, stingpath, "text/html", "UTF-8", null);
        details_ll.addView(contentWV);
        // The key is the good id plus "fav", e.g. "15fav". A cached value, written by chatclick
        // after a local toggle, overrides the server's fav field; an empty cached value is
        // non-null and not "active", so it shows the plain icon.
        if (mCache.getAsString(goods.optString("good_id") + "fav") != null) {
            if (mCache.getAsString(goods.optString("good_id") + "fav").equals("active")) {
                fav();
            } else {
                nfav();
            }
        } else {
            // No local toggle yet: the server marks a favourite with the value "fa-heart".
            if (goods.optString("fav").equals("fa-heart")) {
                fav();
            } else {
                nfav();
            }
        }
        btn_gopay.setVisibility(View.VISIBLE);
        // submit_type "2" turns the button into a comment button; its label depends on whether the
        // user already has a comment, which needs the token to ask.
        if (goods.optString("submit_type").equals("2")) {
            if (mCache.getAsString("token") != null && !mCache.getAsString("token").equals("")) {
                // The handler is bound to this activity and registered only if it isn't already;
                // it answers the comments request sent just below.
                EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
                    public void onEvent(GoCommentsDataEvent event) {
                        commentData = event.data.optJson("data");
                        commentCode = event.data.optJson("meta").optInt("code");
                        // Code "200" means no comment yet and "201" an existing one to edit; any
                        // other code shows the server's message and leaves the label as it was.
                        if (event.data.optJson("meta").optString("code").equals("200")) {
                            btn_gopay.setText("我要评论");
                        } else if (event.data.optJson("meta").optString("code").equals("201")) {
                            btn_gopay.setText("修改评论");
                        } else {
                            Toast.makeText(DetailAllActivity.this, event.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).tryToRegisterIfNot();
                CommentsDataModel.getComments(mCache.getAsString("token"), goods.optString("good_id"));
            } else {
                // Without a token the label defaults to writing a comment; click() will send the
                // user to log in.
                btn_gopay.setText("我要评论");
            }
        } else if (goods.optString("submit_type").equals("1") || goods.optString("submit_type").equals("0")) {
            // btnover "1" wins over the type: the button stops taking clicks, turns grey and shows
            // the server's own text. Otherwise type "0" or a price of "0" gives the sign-up label,
            // and any other paid good gets the buy label.
            if (goods.optString("btnover").equals("1")) {
                btn_gopay.setClickable(false);
                btn_gopay.setBackgroundColor(getResources().getColor(R.color.bc_c7));
                btn_gopay.setText(goods.optString("btnvalue"));
            } else if (goods.optString("submit_type").equals("0")) {
                btn_gopay.setText("我要报名");
            } else if (goods.optString("price").equals("0")) {
                btn_gopay.setText("我要报名");
            } else {
                btn_gopay.setText("立即购买");
            }
        }
    }

    /**
     * Both are filled by the comments response (empty until it comes, e.g. after logging in from
     * here); click() reads commentCode 201 as editing an existing comment.
     */
    private int commentCode = 0;
    JsonData commentData = JsonData.create("{}");

    @Click(R.id.btn_gopay)
    public void click(View v) {
        // Same token test as the rest of the screen: a missing or empty token counts as logged
        // out.
        if (mCache.getAsString("token") != null && !mCache.getAsString("token").equals("")) {
            Intent intent = new Intent();
            if (goods.optString("submit_type").equals("2")) {
                Bundle bundle = new Bundle();
                // Only an existing comment (201) sends its order and text, so the editor opens
                // prefilled; otherwise those keys are absent.
                if (commentCode == 201) {
                    bundle.putString("order", commentData.optString("order"));
                    bundle.putString("comment", commentData.optString("comment"));
                }
                // A price "0" becomes the free label and "30" becomes "￥30". The other fields come
                // from commentData, which stays empty if the comments response hasn't arrived.
                bundle.putString("price", goods.optString("price").equals("0") ? "免费" : "￥" + goods.optString("price"));
                bundle.putString("address", commentData.optString("address"));
                bundle.putString("type", "goods_comment");
                bundle.putString("seller", commentData.optString("seller"));
                bundle.putString("tags", commentData.optString("tags"));
                bundle.putString("name", goods.optString("name"));
                bundle.putString("good_id", goods.optString("good_id"));
                intent.putExtra("bundle", bundle);
                intent.setClass(this, CommentEditActivity_.class);
            } else {
                intent.setClass(this, BuyFlowActivity_.class);
                intent.putExtra("good_id", goods.optString("good_id"));
                // submit_type goes across as an int while the other fields stay strings;
                // sell_forms and the whole good go as JSON text for the purchase flow.
                intent.putExtra("submit_type", goods.optInt("submit_type"));
                intent.putExtra("price", goods.optString("price"));
                intent.putExtra("sell_forms", goods.optJson("sell_forms").toString());
                intent.putExtra("buymax", goods.optString("buymax"));
                intent.putExtra("goods", goods.toString());
            }
            startActivity(intent);
        } else {
            login();
        }
    }

    public void fav() {
        heart = true;
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first or the icon would have no area.
        favIcon = getResources().getDrawable(R.drawable.detail_shoucang);
        favIcon.setBounds(0, 0, favIcon.getMinimumWidth(),
                favIcon.getMinimumHeight());
        btn_shoucang.setCompoundDrawables(favIcon, null,
                null, null);
    }

    public void nfav() {
        heart = false;
        favIcon = getResources().getDrawable(R.drawable.detail_shoucang_n);
        favIcon.setBounds(0, 0, favIcon.getMinimumWidth(),
                favIcon.getMinimumHeight());
        btn_shoucang.setCompoundDrawables(favIcon, null,
                null, null);
    }

    public void login() {
        Toast.makeText(this, "请先登录爸妈搜", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, LoginActivity_.class));
    }


    @Click({R.id.btn_shoucang, R.id.btn_chat})
    public void chatclick(View v) {
        switch (v.getId()) {
            case R.id.btn_shoucang:  //收藏
                if (mCache.getAsString("token") != null && !mCache.getAsString("token").equals("")) {
                    // The same request with "1" is sent for both directions; the icon and the
                    // cached flag flip locally right away, without waiting for a reply.
                    FavoritesDataModel.getCollect(mCache.getAsString("token"), goods.optString("good_id"), "1");
                    if (heart) {
                        nfav();
                        // Storing "" instead of removing the key keeps the local choice in force
                        // on the next visit, overriding the server's fav field.
                        mCache.put(goods.optString("good_id") + "fav", "");
                    } else {
                        fav();
                        mCache.put(goods.optString("good_id") + "fav", "active");
                    }
                } else {
                    login();
                }
                break;
            case R.id.btn_chat:
                // Chat needs a session with the chat SDK, not just the app token; the wait dialog
                // covers the add-friend request made with the current user name and the good's
                // bamaso_id.
                if (DemoHXSDKHelper.getInstance().isLogined()) {
                    WaitDialogUtil.showDialog(this);
                    ImAddFriend.addUserList(BrasaroApplication.getInstance().getUserName(), goods.optString("bamaso_id"));
                } else {
                    login();
                }
                break;
        }
    }


}
