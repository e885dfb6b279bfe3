/*
 * Shows one video lesson, lets the user buy it, and plays its videos through a chain of event
 * replies. afterViews registers the handlers and getdata requests the lesson by lesson_id. The
 * lesson reply fills videoJson and the views, then asks GrowthModel for the user when a token is
 * cached. That reply yields bamaso_id, which starts the purchase check. A successful check sets
 * buyVideo and sets up the player with the first video. The pay button places an order, the order
 * reply opens PayActivity, and a successful payment runs the purchase check again.
 */
package com.brasaro.user.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brasaro.user.R;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.VideoContentListAdapter;
import com.brasaro.user.datamodel.GrowthModel;
import com.brasaro.user.datamodel.VideoListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GrowthDataEvent;
import com.brasaro.user.event.LoginDataEvent;
import com.brasaro.user.event.VideoGetPayDataEvent;
import com.brasaro.user.event.VideoListDataEvent;
import com.brasaro.user.event.VideoPayDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Constants;
import com.brasaro.user.util.ToastUtil;
import com.brasaro.user.util.Utils;
import com.brasaro.user.videoplayerutil.LetvParamsUtils;
import com.brasaro.user.videoplayerutil.LetvSimplePlayBoard;
import com.bumptech.glide.Glide;
import com.letv.skin.v4.V4PlaySkin;
import com.letv.universal.iplay.ISplayer;
import com.pingplusplus.libone.PayActivity;

import in.srain.cube.request.JsonData;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_videodetaillist)
public class VideoDetailListActivity extends ToolBarBaseActivity {

    @ViewById(R.id.videodetail_toolbar)
    protected Toolbar toolbar;
    /**
     * The data object of the lesson reply, null until VideoListDataEvent arrives; showShare, buy
     * and the detail button check for null, while the other handlers read it directly.
     */
    protected JsonData videoJson;
    @ViewById(R.id.view_detail)
    protected View view_detail;
    @ViewById(R.id.view_list)
    protected View view_list;
    @ViewById(R.id.listview)
    protected ListView listview;
    @ViewById(R.id.video_titel)
    protected TextView video_titel;
    @ViewById(R.id.video_num)
    protected TextView video_num;
    @ViewById(R.id.video_content)
    protected TextView video_content;
    @ViewById(R.id.video_content_num)
    protected TextView video_content_num;
    @ViewById(R.id.content_list)
    protected LinearLayout content_list;
    @ViewById(R.id.content_detail)
    protected LinearLayout content_detail;
    @ViewById(R.id.imageview_null)
    protected ImageView imageview_null;
    @ViewById(R.id.btn_pay)
    protected Button btn_pay;
    @ViewById(R.id.videobody)
    protected V4PlaySkin skin;

    /**
     * Lesson to show, read from the launching Intent and sent as the lesson_id parameter of the
     * request in getdata.
     */
    @Extra
    protected String lesson_id;
    protected VideoContentListAdapter mAdapter;
    /**
     * Created in afterViews but given a video only when the purchase check returns code 200; the
     * lifecycle callbacks forward to it whenever it is non-null.
     */
    private LetvSimplePlayBoard playBoard;
    /**
     * Set true only by a code-200 purchase check and false on any other code; while it is false, a
     * lesson that is not free shows the buy label and buy() places an order.
     */
    private boolean buyVideo = false;
    private String token;
    /**
     * Taken from the GrowthDataEvent reply and sent with every checkBuy and order request; null
     * until that reply has come.
     */
    private String bamaso_id;
    /**
     * First holds the Intent's DATA bundle, then is replaced by the player parameters for the
     * first video.
     */
    private Bundle bundle;
    public static final String DATA = "data";
    public static final String UUID = "YOUR_LETV_UUID";
    //获取支付时需要传入的url
    public static final String URL = Constants.GET_API_PAYVIDEOORDER();

    private OnekeyShare oks;

    /**
     * Hides the favorite item of the menu that onCreateOptionsMenu inflates, leaving the other
     * items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem favorite = menu.findItem(R.id.action_favorite);
        favorite.setVisible(false);
        return true;
    }

    /**
     * The dialog is built from the lesson's title, lesson_id and cover_img, so it needs videoJson
     * to be set.
     */
    private void initShare() {
        String name = videoJson.optString("title");
        String id = videoJson.optString("lesson_id");
        String imagename = videoJson.optString("cover_img");
        oks = Utils.shareVideo(getBaseContext(), name, id, imagename);
    }

    /**
     * Builds the share dialog once from videoJson and reuses it. Before the list reply there is
     * nothing to share yet.
     */
    private void showShare() {
        if (videoJson == null) return;
        if (oks == null) {
            initShare();
        }
        oks.show(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_goods_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * getdata registers the lesson handler and sends the request before the other handlers are
     * registered and before playBoard exists.
     */
    @AfterViews
    public void afterViews() {
        //不休眠
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();
        getdata();
        loadDataFromIntent();
        playBoard = new LetvSimplePlayBoard();
        // 开启微信和支付宝支付
        PayActivity.SHOW_CHANNEL_WECHAT = true;
        PayActivity.SHOW_CHANNEL_ALIPAY = true;
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same video array that initData gives the adapter, so
                // row n plays element n.
                String vuid = videoJson.optJson("video").optJson(position).optString("video_unique");
                // With a player, the chosen video replaces the current one in place; when the
                // board reports no player, the click falls through to buy() instead.
                if (playBoard != null) {
                    ISplayer player = playBoard.getPlayer();
                    if (player != null) {
                        //先停止播放，否则无法重新初始化
                        player.stop();
                        //重置状态机（清空内存），否则无法重新初始化
                        player.reset();
                        player.setParameter(player.getPlayerId(), LetvParamsUtils.setVodParams(UUID, vuid, "", "", ""));
                        player.prepareAsync();
                    } else
                        buy();

                }
            }
        });
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GrowthDataEvent event) {
                // Only meta code 200 counts; the bamaso_id from the reply then starts the purchase
                // check for this lesson.
                if (event.data.optJson("meta").optInt("code") == 200) {
                    bamaso_id = event.data.optJson("data").optString("bamaso_id");
                    VideoListDataModel.checkBuy(videoJson.optString("lesson_id"), bamaso_id);
                }
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(VideoGetPayDataEvent event) {
                // Code 200 means the lesson is owned, so the label switches to watch and the
                // player is set up with element 0 of the video array.
                if (event.data.optJson("meta").optInt("code") == 200) {
                    buyVideo = true;
                    if (videoJson.optString("price").equals("0") || buyVideo)
                        btn_pay.setText("立即观看");
                    else if (!videoJson.optString("price").equals("0") && !buyVideo)
                        btn_pay.setText("立即购买");
                    //最后加载星云播放器

                    String vuid = videoJson.optJson("video").optJson(0).optString("video_unique");
                    bundle = LetvParamsUtils.setVodParams(UUID, vuid, "", "", "");
                    playBoard.init(VideoDetailListActivity.this, bundle, skin);

                } else
                    buyVideo = false;
                Log.d("VideoDetailList", buyVideo+"视频状态");
            }

        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            // After a login, re-reads the cached token and starts the user lookup, which leads to
            // a new purchase check.
            public void onEvent(LoginDataEvent event) {
                gettoken();
                GrowthModel.getMe(token);
            }
        }).tryToRegisterIfNot();
        // 订阅事件
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            // Runs when the server returns an order number. Builds the bill JSON for PayActivity
            // with the price in cents, as ordered, e.g. price 12.5 gives amount 1250; the display
            // part shows the unmultiplied price.
            public void onEvent(VideoPayDataEvent event) {
                if (event.data.optJson("meta").optInt("code") == 200) {
                    String bill;
                    String order_no = event.data.optJson("data").optString("order_no");
                    // The bill uses single quotes throughout; only the title goes through
                    // JSONObject.quote, which escapes it and adds its own quotes.
                    bill = "{ 'order_no':'" + order_no + "', 'amount':" + Math.round(videoJson.optDouble("price") * 100) + "," + "'display'" + ":[{ 'name':" + JSONObject.quote("商品 " + videoJson.optString("title")) + ", 'contents':['单价： " + videoJson.optDouble("price") + "', '数量： 1']}]}";

                    //启动支付页面
                    PayActivity.CallPayActivity(VideoDetailListActivity.this, bill, URL);

                }

            }
        }).tryToRegisterIfNot();
    }

    /**
     * Registers the handler before sending the request so that the reply cannot arrive unheard.
     */
    public void getdata() {
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(VideoListDataEvent event) {
                // Order on reply: store the data, fill the views, show the detail tab, then look
                // up the user only when a non-empty token is cached.
                videoJson = event.data.optJson("data");
                initData();
                showDetail();
                gettoken();
                if (token != null && !token.equals(""))
                    GrowthModel.getMe(token);
            }
        }).tryToRegisterIfNot();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("lesson_id", lesson_id);
        VideoListDataModel.getVideoList("ww", data);
    }

    private void initToolbar() {
        toolbar.setTitle("视频课程");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Read from ACache on each use, so a login made on another screen is seen; null when nothing
     * is stored.
     */
    private void gettoken() {
        token = ACache.get(VideoDetailListActivity.this).getAsString("token");
    }

    private void initData() {
        // Label rule: a price string of "0" or an owned lesson gives the watch label; for example,
        // price "12" while buyVideo is false gives the buy label.
        if (videoJson.optString("price").equals("0") || buyVideo)
            btn_pay.setText("立即观看");
        else if (!videoJson.optString("price").equals("0") && !buyVideo)
            btn_pay.setText("立即购买");
        // With an empty video array a placeholder image replaces the player skin; otherwise the
        // skin shows and the image is hidden.
        if (videoJson.optJson("video").length() == 0) {
            imageview_null.setVisibility(View.VISIBLE);
            Glide.with(this).load("http://m.videoapp.example/images/playbg.png").into(imageview_null);
            skin.setVisibility(View.GONE);
        } else {
            imageview_null.setVisibility(View.GONE);
            skin.setVisibility(View.VISIBLE);
        }
        video_titel.setText(videoJson.optString("title"));
        video_num.setText(videoJson.optString("max_learn") + "人正在学习");
        video_content.setText(videoJson.optString("content"));
        // The lesson count is the length of the video array, the same array the list adapter
        // shows.
        video_content_num.setText("共" + videoJson.optJson("video").length() + "节课");
        mAdapter = new VideoContentListAdapter(this,
                videoJson.optJson("video"));
        listview.setAdapter(mAdapter);
    }

    /**
     * One handler for the four buttons, chosen by view id.
     */
    @Click({R.id.btn_detail, R.id.btn_list, R.id.btn_video_detail, R.id.btn_pay})
    public void click(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_detail:
                showDetail();
                break;
            case R.id.btn_list:
                showList();
                break;
            case R.id.btn_pay:
                // The token is re-read first, so a login finished since the last read takes
                // effect.
                gettoken();
                buy();
                break;
            case R.id.btn_video_detail:
                if (videoJson == null) break; // the lesson has not come yet
                intent = new Intent(this, com.brasaro.user.activity.good.DetailAllActivity_.class);
                intent.putExtra("stingpath", videoJson.optString("desc"));
                startActivity(intent);
                break;

        }
    }


    /**
     * Always switches to the list tab first. With no token it opens login. Otherwise, only when
     * the lesson is not owned and has arrived, it places an order; the reply comes back as an
     * event.
     */
    public void buy() {
        showList();
        if (token == null || token.equals("")) {
            ToastUtil.show(this, "请先登录学习宝！");
            Intent new_intent = new Intent(this, LoginActivity_.class);
            startActivity(new_intent);
        } else if (!buyVideo && videoJson != null) { // nothing to order before the lesson has come
            // Price "0" creates a free order with no amount; any other price creates a paid order
            // with an amount in cents.
            if (videoJson.optString("price").equals("0")) {
                VideoListDataModel.createfreeOrder(videoJson.optString("lesson_id"), bamaso_id);
            } else {
                // The price in cents, rounded: 19.99 gives 1999 (the product itself is a little less).
                int i = (int) Math.round(videoJson.optDouble("price") * 100);
                VideoListDataModel.createpayOrder(videoJson.optString("lesson_id"), bamaso_id, i);
            }
        }
    }


    /**
     * Returns true for every item; only the share item does anything.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share:
                    showShare();
                    break;
            }
            return true;
        }
    };

    /**
     * The detail and list tabs are exclusive; the marker colors swap so that the shown tab's
     * marker takes login_color.
     */
    public void showDetail() {
        content_detail.setVisibility(View.VISIBLE);
        view_detail.setBackgroundColor(getResources().getColor(R.color.login_color));
        content_list.setVisibility(View.GONE);
        view_list.setBackgroundColor(getResources().getColor(R.color.lin_color));
    }

    public void showList() {
        content_detail.setVisibility(View.GONE);
        view_detail.setBackgroundColor(getResources().getColor(R.color.lin_color));
        content_list.setVisibility(View.VISIBLE);
        view_list.setBackgroundColor(getResources().getColor(R.color.login_color));
    }


    /**
     * Shows a toast when the Intent carries no DATA bundle; afterViews goes on either way.
     */
    private void loadDataFromIntent() {
        Intent i = getIntent();
        if (i != null) {
            bundle = i.getBundleExtra(DATA);
            if (bundle == null) {
                Toast.makeText(this, "no data", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The player is paused and resumed together with the activity, and released in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playBoard != null) {
            playBoard.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playBoard != null) {
            playBoard.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playBoard != null) {
            playBoard.onDestroy();
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the toolbar and pay button; portrait shows them again. The player is
        // then told of the new configuration.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolbar.setVisibility(View.VISIBLE);
            btn_pay.setVisibility(View.VISIBLE);
        }

        if (playBoard != null) {
            playBoard.onConfigurationChanged(newConfig);

        }
    }


    /**
     * onActivityResult 获得支付结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 is handled. Result 101 with a pay_successed result re-runs the purchase
        // check, so buyVideo and the player update without reloading the lesson.
        if (requestCode == 100) {
            if (resultCode == 101) {  //支付页面返回处理
                if (data.getExtras().getString("result").equals("pay_successed")) {
                    ToastUtil.show(this, "支付成功");
                    VideoListDataModel.checkBuy(videoJson.optString("lesson_id"), bamaso_id);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "打赏取消", Toast.LENGTH_LONG).show();
            }

        }

    }

}
