/*
 * Shows one article with its comments and related articles. afterView binds one event handler per
 * server response, then asks SchoolModel for the article info and comment list; each handler fills
 * its part of the screen when its event arrives. The info handler renders the HTML content, sets
 * the favourite icon and the fields that sharing and favouriting read later, then requests related
 * articles. Both list views are sized to their full content height so they lay out inside the
 * ScrollView. Comments and replies are sent from the click handler, and a push-notification click
 * can supply article_id and make Back open the main screen.
 */
package com.brasaro.user.activity.art;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brasaro.user.R;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.EduCommentDetailAdapter;
import com.brasaro.user.adapter.GetEduSomeArtAdapter;
import com.brasaro.user.datamodel.SchoolModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GetEduArtFavDataEvent;
import com.brasaro.user.event.GetEduCommentDataEvent;
import com.brasaro.user.event.GetEduCommentListDataEvent;
import com.brasaro.user.event.GetEduInfoDataEvent;
import com.brasaro.user.event.GetEduSomeArtDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.ToastUtil;
import com.brasaro.user.util.Utils;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_edudetail)
public class EduDetailActivity extends ToolBarBaseActivity {
    @ViewById(R.id.details_ll)
    public LinearLayout details_ll;
    @ViewById(R.id.edit_comment)
    public EditText edit_comment;
    @ViewById(R.id.comment_list)
    public ListView comment_list;
    @ViewById(R.id.btn_shoucang)
    public ImageView btn_shoucang;
    @ViewById(R.id.send_comment)
    public Button send_comment;
    @ViewById(R.id.text_comm_title)
    public TextView text_comm_title;
    @ViewById(R.id.text_someart)
    public TextView text_someart;
    @ViewById(R.id.some_art)
    public ListView someart_listview;
    @ViewById(R.id.article_detail_name)
    public TextView article_detail_name;
    @ViewById(R.id.article_detail_time)
    public TextView article_detail_time;
    @ViewById(R.id.article_detail_author)
    public TextView article_detail_author;
    @ViewById(R.id.article_detail_num)
    protected TextView article_detail_num;
    @ViewById(R.id.lin_show)
    public LinearLayout lin_show;
    @ViewById(R.id.scrollView)
    protected ScrollView scrollView;
    InputMethodManager imm;
    JsonData objects;
    public ACache mCache;
    String token;
    @Extra
    String article_id;
    private Boolean isfav;
    Boolean xgpush=false;
    private OnekeyShare oks;
    private JsonData commentsall;

    private EduCommentDetailAdapter comAdapter = null;
    private GetEduSomeArtAdapter someArtAdapter = null;
    private ArrayList<JsonData> someart;


    int totalHeight = 0;
    int someartHeight = 0;
    private int isRepley =0;

    private String editor;
    protected String name;
    protected String created_at;
    protected String art_id;
    protected String imagename;
    private int item_position;



    /**
     * Reads name and imagename, which stay null until the info event has been handled, so a share
     * built before that carries null values.
     */
    private void initShare(){
        oks = Utils.shareEdu(getBaseContext(),name,article_id,imagename);
    }

    /**
     * The share object is built once and then reused, so it keeps the name, id and image it had on
     * the first share.
     */
    private void showShare() {
        if (oks==null){
            initShare();
        }
        oks.show(this);
    }


    /**
     * All handlers are bound before the requests at the end of this method are sent, so each
     * response event has a receiver when it arrives.
     */
    @AfterViews
    public void afterView() {
        /**
         * set token
         */
        mCache = ACache.get(getApplication());
        // Null or empty when not logged in; getartinfo is still called with that value, while
        // posting and favouriting check for it first.
        token = mCache.getAsString("token");

        imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the screen opens, even though the comment field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


          /* 内容信息获取 */
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {

            public void onEvent(GetEduInfoDataEvent event) {

                objects = event.data.optJson("data");
                /*分享imagename,*/
                imagename = objects.optString("cover_img");

                /*文章内容富文本*/
                WebView contentWV = new WebView(EduDetailActivity.this);
                WebSettings webSettings = contentWV.getSettings();
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                String html = objects.optString("content");

                // Prepended so every image in the content is capped at the WebView's width with
                // its height kept in proportion.
                String head = "<head><style>img{max-width:100%;height:auto;}</style></head>";

                html=head+html;

                // With no base URL, relative links and image paths in the content have nothing to
                // resolve against.
                contentWV.loadDataWithBaseURL(null,html, "text/html", "UTF-8", null);
                details_ll.addView(contentWV);
                /*是否收藏*/
                isfav = objects.optBoolean("isfav");
                if (objects.optBoolean("isfav")) {
                    btn_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.art_fav));
                } else {
                    btn_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.art_nfav));

                }

                // art_id is the server's id and is used only for favourite requests; comments and
                // related articles use the article_id extra.
                art_id=objects.optString("id");//文章id

                created_at=objects.optString("created_at");
                //标题
                name=objects.optString("title");
                editor=objects.optString("name");
                article_detail_name.setText(name);
                article_detail_time.setText( " "+created_at);
                article_detail_num.setText( " "+objects.optString("visits"));
                article_detail_author.setText(editor);
                // Related articles are requested only from here because the request needs levelc
                // from this response; the reply arrives as GetEduSomeArtDataEvent.
                SchoolModel.getsomeartlist(article_id, objects.optString("levelc"));

            }
        }).tryToRegisterIfNot();

        /*评论获取*/
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GetEduCommentListDataEvent event) {
                // Kept in a field so the comment list click and a reply send can look up a comment
                // by its list position.
                commentsall = event.data.optJson("data");

                comAdapter = new EduCommentDetailAdapter(EduDetailActivity.this,commentsall);
                comment_list.setAdapter(comAdapter);
                if(commentsall.length()!=0){
                    text_comm_title.setVisibility(View.VISIBLE);
                }
                //* 根据listivew单条记录高度获取全部listview高度
                ListAdapter listAdapter = comment_list.getAdapter();
                int len = listAdapter.getCount();
                for (int i = 0; i < len; i++) {
                    View listItem = listAdapter.getView(i, null, comment_list);
                    listItem.measure(0, 0);
                    // totalHeight is a field that is only reset to 0 by the comment-success
                    // handler, so each new list is measured from zero only after that reset.
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params_comment = comment_list.getLayoutParams();
                params_comment.height = totalHeight + (comment_list.getDividerHeight() * (listAdapter.getCount() - 1));
                comment_list.setLayoutParams(params_comment);

            }
        }).tryToRegisterIfNot();

        /*提交评论*/
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GetEduCommentDataEvent event) {
                // Only meta code "200" reloads the list and shows the toast; any other code is
                // ignored without a message.
                if(event.data.optJson("meta").optString("code").equals("200")){
                    SchoolModel.getcommentlist(article_id);
                    // Reset before the reloaded list arrives so its height is not added on top of
                    // the previous list's height.
                    totalHeight = 0;
                    ToastUtil.show(EduDetailActivity.this,"评论成功");
                }
            }
        }).tryToRegisterIfNot();

        /*提交收藏*/
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GetEduArtFavDataEvent event) {
                if(event.data.optJson("meta").optString("code").equals("200")){
                    // The favourite icon was already switched in the click handler; this only
                    // shows the server's message on success.
                    Toast.makeText(EduDetailActivity.this, event.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();;


                }
            }
        }).tryToRegisterIfNot();

        /*获取相关文章*/
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GetEduSomeArtDataEvent event) {
                if(event.data.optJson("meta").optString("code").equals("200")){
                    // Held in a field because the item click listener below reads the article_id
                    // of the tapped row from it.
                    someart = event.data.optJson("data").toArrayList();

                    someArtAdapter = new GetEduSomeArtAdapter(EduDetailActivity.this,someart);
                    someart_listview.setAdapter(someArtAdapter);
                    if(someart.size()!=0) {
                        text_someart.setVisibility(View.VISIBLE);
                    }
                    //* 根据listivew单条记录高度获取全部listview高度
                    ListAdapter listAdapter_some = someart_listview.getAdapter();
                    // Reset on every response, so a repeated related-articles event measures from
                    // zero.
                    someartHeight = 0;
                    int len = listAdapter_some.getCount();
                    for (int i = 0; i < len; i++) {
                        View listItem_some = listAdapter_some.getView(i, null, someart_listview);
                        listItem_some.measure(0, 0);
                        someartHeight += listItem_some.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params_some = someart_listview.getLayoutParams();
                    params_some.height = someartHeight + (someart_listview.getDividerHeight() * (listAdapter_some.getCount() - 1));
                    someart_listview.setLayoutParams(params_some);
                    // Opens a new instance of this screen for the tapped article and finishes this
                    // one, so Back does not return to the previous article.
                    someart_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(EduDetailActivity.this,EduDetailActivity_.class);
                            intent.putExtra("article_id",someart.get(position).optString("article_id"));
                            startActivity(intent);
                            EduDetailActivity.this.finish();
                        }
                    });

                }
            }
        }).tryToRegisterIfNot();
        // Both responses come back through the handlers bound above, not as return values.
        SchoolModel.getartinfo(article_id, token);
        SchoolModel.getcommentlist(article_id);
        hidewindow();

        edit_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field shows lin_show and hides the send button; any text swaps the two.
                if (edit_comment.getText().toString().equals("") || edit_comment.getText() == null) {
                    send_comment.setVisibility(View.GONE);
                    lin_show.setVisibility(View.VISIBLE);
                } else {
                    send_comment.setVisibility(View.VISIBLE);
                    lin_show.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When logged in, tapping a comment switches to reply mode: it stores the position, shows
        // the keyboard and names the commenter in the hint.
        comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    if (mCache.getAsString("token") == null||mCache.getAsString("token").equals("")){
                                                        login();
                                                    }else {
                                                        isRepley=1;
                                                        item_position = position;
                                                        showkeyboard();
                                                        String name = commentsall.optJson(position).optString("name");
                                                        edit_comment.setHint("回复:" + name);
                                                    }
                                                }
                                            }
        );
    }

    @Click({R.id.image_back, R.id.give_money, R.id.send_comment, R.id.btn_comment,R.id.btn_share, R.id.btn_shoucang, R.id.edit_comment,R.id.details_ll})
    public void click(View v) {
        // Re-read on every click so a login completed in LoginActivity is used without reopening
        // this screen.
        token = mCache.getAsString("token");
        switch (v.getId()) {
            case R.id.details_ll:
                hideKeyboard();
                break;

            case R.id.image_back:
                finish();
                break;
            case R.id.give_money:
                Intent intent = new Intent(EduDetailActivity.this,GiveMoneyActivity_.class);
                intent.putExtra("article_detail_name",name);
                startActivity(intent);
                break;
            case R.id.send_comment:
                if (mCache.getAsString("token") == null||mCache.getAsString("token").equals("")){
                    login();
                }else {
                    if (edit_comment.getText().toString().equals("") || edit_comment.getText() == null) {
                        ToastUtil.show(EduDetailActivity.this, "请输入评论");
                    } else {
                        // A reply passes the id of the comment at item_position as the third
                        // argument and a new comment passes "0"; isRepley is cleared after a reply
                        // so the next send is a top-level comment.
                        if(isRepley==1){
                            SchoolModel.sendComment(article_id, token,  commentsall.optJson(item_position).optString("id"),edit_comment.getText().toString());
                            isRepley = 0;
                        }else {
                            SchoolModel.sendComment(article_id, token, "0", edit_comment.getText().toString());
                        }
                    }
                    // Runs for every logged-in tap, including the empty-text case, so the field is
                    // always cleared and the keyboard hidden.
                    hideKeyboard();
                    edit_comment.setText("");
                }
                break;
            case R.id.edit_comment:
                if (mCache.getAsString("token") == null||mCache.getAsString("token").equals("")){
                    login();
                }else
                    edit_comment.setHint("写评论……");
                break;
            case R.id.btn_comment:
                // Jumps to the end of the scroll content, where the comment list sits.
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;

            case R.id.btn_share:
                ToastUtil.show(EduDetailActivity.this,"分享");
                showShare();
                break;

            case R.id.btn_shoucang:
                if (mCache.getAsString("token") == null||mCache.getAsString("token").equals("")){
                    login();
                }else if (isfav != null) { // null until the article's info is in: nothing to add or cut yet
                    // The icon and isfav switch at once, without waiting for
                    // GetEduArtFavDataEvent; a failed request leaves them switched.
                    if (isfav) {
                        SchoolModel.getfav(art_id, "cut", token);
                        btn_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.art_nfav));
                        isfav = false;
                    } else {
                        SchoolModel.getfav(art_id, "add", token);
                        btn_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.art_fav));
                        isfav = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The login screen opens on top, so this screen is still there when the user comes back.
     */
    public void login(){
        ToastUtil.show(EduDetailActivity.this, "请先登录爸妈搜");
       startActivity(new Intent(EduDetailActivity.this, LoginActivity_.class));
    }

    @Override
    public void onStart() {
        super.onStart();
        // On every start, a notification click carrying custom content replaces article_id with
        // the one in that JSON.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String customContent = click.getCustomContent();
            // 用户自己内容，该字段由第三方自由定义数据格式
            // 客户端可根据约定的格式自由解析
            if (customContent != null && customContent.length() != 0) {
                try {
                    JSONObject obj = new JSONObject(customContent);
                    // getString throws JSONException when the key is missing; it is caught and
                    // printed, and article_id keeps its old value.
                    article_id = obj.getString("article_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with XGPushManager.onActivityStarted, which onStart and
        // doSomethingAfterExtrasInjection call.
        XGPushManager.onActivityStoped(this);
    }
    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
        // Runs after the @Extra field is injected, so an id from the Intent wins; the push id is
        // used only when no extra came, and then xgpush marks the screen as opened from a
        // notification.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String customContent = click.getCustomContent();
            // 用户自己内容，该字段由第三方自由定义数据格式
            // 客户端可根据约定的格式自由解析
            if (customContent != null && customContent.length() != 0) {
                try {
                    JSONObject obj = new JSONObject(customContent);
                    if (article_id==null) {
                        xgpush=true;
                        article_id = obj.getString("article_id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    public void hidewindow(){
        // Hides the keyboard only if the input method reports itself active for this window.
        if(imm.isActive()){
            // HIDE_NOT_ALWAYS, so a keyboard the user forced open stays.
            imm.hideSoftInputFromWindow(edit_comment.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private void hideKeyboard() {
        // afterView sets SOFT_INPUT_STATE_ALWAYS_HIDDEN, a different constant from
        // SOFT_INPUT_STATE_HIDDEN, so this test passes after that setup.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // 隐藏软键盘
            if (this.getCurrentFocus() != null) {

                // Uses the focused view's window token; with nothing focused no hide is requested.
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    public void showkeyboard(){
        // SHOW_FORCED: the keyboard stays until explicitly hidden.
        imm.showSoftInput(edit_comment, InputMethodManager.SHOW_FORCED);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // When opened from a notification, Back finishes this screen and starts
                // MainActivity_ so the user lands in the app, then clears the flag.
                if(xgpush){
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity_.class);
                    startActivity(intent);
                    xgpush=!xgpush;
                }else{
                    onBackPressed();
                }
                break;
        }
        return false;
    }

}
