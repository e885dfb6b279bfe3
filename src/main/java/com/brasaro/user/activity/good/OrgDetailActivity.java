/*
 * Shows one organisation's profile, identified by the org_id extra. Once extras are injected it
 * requests the detail, and the OrgDetailDataEvent handler stores the "data" node in org, sets up
 * the toolbar and calls showOrgDetail. showOrgDetail fills the logo, name and city, then asks for
 * up to three goods and three teachers owned by the org, whose events fill two short lists; the
 * loading overlay is hidden when the goods list arrives. The favourite menu item sends a favourite
 * request when a token is cached and opens the login screen otherwise, and the server's reply
 * message is shown as a toast. Row and section clicks open further screens keyed by the org id or
 * item id.
 */
package com.brasaro.user.activity.good;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.HotGoodsFormsListAdapter;
import com.brasaro.user.adapter.HotTeasFormsListAdapter;
import com.brasaro.user.datamodel.FavoritesDataModel;
import com.brasaro.user.datamodel.GoodsListDataModel;
import com.brasaro.user.datamodel.OrgDetailDataModel;
import com.brasaro.user.datamodel.TeasListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.CollectDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodsShortListDataEvent;
import com.brasaro.user.event.OrgDetailDataEvent;
import com.brasaro.user.event.TeasListShortDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.widget.BaListView;
import com.bumptech.glide.Glide;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 机构详情
 */

@EActivity(R.layout.activity_org_detail)
public class OrgDetailActivity extends ToolBarBaseActivity implements HotTeasFormsListAdapter.TeaFormsClick,HotGoodsFormsListAdapter.SellFormsClick {

    @ViewById(R.id.org_image)
    public ImageView image;

    @ViewById(R.id.name)
    protected TextView name;

    @ViewById(R.id.city)
    protected TextView city;

    @ViewById(R.id.saler_name)
    protected TextView saler_name;

    @ViewById(R.id.teas)
    protected RelativeLayout teas;

    @ViewById(R.id.org_img)
    protected ImageView org_img;

    @ViewById(R.id.teas_forms_ll)
    protected BaListView teas_forms_ll;

    @ViewById(R.id.goods_forms_ll)
    protected BaListView goods_forms_ll;

    @ViewById(R.id.details_ll)
    protected LinearLayout details_ll;


    /**
     * Favourite state mirrored by the menu icon. It is set from org's "fav" value when the menu is
     * prepared and flipped on each favourite tap that sends a request.
     */
    Boolean heart = false;

    @Extra
    String org_id;

    /**
     * Detail object from the last OrgDetailDataEvent whose id matches. It is read by
     * showOrgDetail, onPrepareOptionsMenu and the location click.
     */
    private JsonData org;

    private ArrayList<JsonData> teasdata;
    private ArrayList<JsonData> goodsdata;

    /**
     * Opened in after(), and read for the login token when the favourite item is tapped.
     */
    public ACache mCache;

    public String TAG = "OrgDetailActivity";

    private LinearLayout rel_gif;

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_favorite:
                    // Handle favorite icon press
                    if (mCache.getAsString("token") == null || mCache.getAsString("token").equals("")) {
                        Intent intent = new Intent();
                        intent.putExtra("org_id",org_id);
                        intent.setClass(OrgDetailActivity.this,LoginActivity_.class);
                        startActivity(intent);
                    } else {
                        // The icon flips right after the request is sent, not when the reply
                        // arrives. The reply only reaches the CollectDataEvent toast.
                        FavoritesDataModel.getCollect(mCache.getAsString("token"),org_id,"3");
                        if (heart == true) {
                            menuItem.setIcon(R.drawable.notshoucang);
                            heart = false;
                        } else {
                            menuItem.setIcon(R.drawable.shoucang);
                            heart = true;
                        }
                    }

                    return true;
                // Unknown items fall through to the final return, so every menu click is reported
                // as handled.
                default:
                    break;
            }

            return true;
        }
    };
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.action_favorite);
        // Only the exact value "fa-heart-o" shows the empty heart. Any other value is shown as
        // favourited.
        if (org.optString("fav").equals("fa-heart-o")) {
            heart = false;
            menuItem.setIcon(R.drawable.notshoucang);
        } else {
            heart = true;
            menuItem.setIcon(R.drawable.shoucang);
        }
        MenuItem shareItem = menu.findItem(R.id.action_share);
        // The share item from the shared menu resource is hidden on this screen.
        shareItem.setVisible(false);
        return true;
    }

    /**
     * Loads the animated loading image and keeps rel_gif so the goods handler can hide it later.
     */
    public void init_gifview(){
        rel_gif = (LinearLayout) findViewById(R.id.rel_gif);
        ImageView gifview = (ImageView) findViewById(R.id.gifview);
        Glide.with(OrgDetailActivity.this)
                .load(R.drawable.loading_gif)
                .placeholder(R.drawable.loading_gif)
                .into(gifview);
    }

    @AfterViews
    public void after() {

        init_gifview();
        // The overlay stays visible until the short goods list arrives in showOrgDetail's handler.
        rel_gif.setVisibility(View.VISIBLE);

        mCache = ACache.get(getApplication());

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(OrgDetailDataEvent event) {
                // An event whose data has no bamaso_id is accepted, because the default passed is
                // org_id itself. Only a different id is ignored.
                if (!event.data.optJson("data").optString("bamaso_id", org_id).equals(org_id)) return; // another org's
                // Must be assigned before showOrgDetail() and before the menu is prepared, since
                // both read org.
                org = event.data.optJson("data");
                // The toolbar title, back navigation and menu click listener are only set up once
                // detail data has arrived.
                Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
                toolbar.setTitle("机构详情");
                toolbar.setTitleTextColor(getResources().getColor(R.color.white));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                toolbar.setOnMenuItemClickListener(onMenuItemClick);
                showOrgDetail();
            }
        }).tryToRegisterIfNot();

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(CollectDataEvent event){
                // Shows the "message" text from the reply's "meta" node. The heart icon is not
                // changed here.
                Toast.makeText(OrgDetailActivity.this,event.data.optJson("meta").optString("message"),Toast.LENGTH_SHORT).show();
            }
        }).tryToRegisterIfNot();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_goods_detail, menu);
        return true;

    }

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

    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
        // Runs once the org_id extra is injected. The reply is handled by the OrgDetailDataEvent
        // handler bound in after().
        OrgDetailDataModel.getOrgDetail(org_id);
    }

    /**
     * Every destination gets the org id as "owner". The weizhi case reads org, so it needs the
     * detail to have been loaded. org_img and more_goods both fall through to the goods and orgs
     * list.
     */
    @Click({R.id.jianjie,R.id.weizhi,R.id.xiangce,R.id.org_img,R.id.more_teas,R.id.more_goods})
    public void click(View v){
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.jianjie:
                intent.setClass(this,OrgIntroActivity_.class);
                break;
            case R.id.xiangce:
                intent.setClass(this,OrgGalleryActivity_.class);
                break;
            case R.id.weizhi:
                intent.setClass(this,OrgMapActivity.class);
                // City, address and short name are copied from org as extras for the map screen.
                intent.putExtra("city",org.optString("city"));
                intent.putExtra("address",org.optString("address"));
                intent.putExtra("org_shortname",org.optString("org_shortname"));
                break;
            case R.id.more_teas:
                intent.setClass(this,OrgGoodsActivity_.class);
                break;
            case R.id.more_goods:
            default:
                intent.setClass(this,GoodsAndOrgsActivity_.class);
                break;
        }
        intent.putExtra("owner",org_id);
        startActivity(intent);

    }

    private void showOrgDetail(){
        Glide.with(OrgDetailActivity.this).load(org.optString("logo")).into(image);
        name.setText(org.optString("org_shortname"));
        city.setText(org.optString("city"));

        final HashMap<String, Object> data = new HashMap<>();
        // One map serves both requests. "owner" limits the results to this org, and "perpage" caps
        // each short list at three items.
        data.put("owner", org_id);
        data.put("perpage", "3");

        // The goods request is sent before its handler is bound, while the teachers request below
        // is sent after its handler.
        GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.SHORT);
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodsShortListDataEvent event){
                // goodsdata is replaced on each event, and only this event hides the loading
                // overlay, not the teachers one.
                goodsdata = event.data.optJson("data").optJson("goods").toArrayList();
                HotGoodsFormsListAdapter sellFormsListAdapter = new HotGoodsFormsListAdapter(OrgDetailActivity.this,R.layout.little_goods_list_item,goodsdata,OrgDetailActivity.this);
                goods_forms_ll.setAdapter(sellFormsListAdapter);
                rel_gif.setVisibility(View.GONE);
            }
        }).tryToRegisterIfNot();

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(TeasListShortDataEvent event){
                // An empty teachers array hides the whole teachers section instead of showing an
                // empty list.
                if (event.data.optJson("data").optJson("teachers").length()>0) {
                    teasdata = event.data.optJson("data").optJson("teachers").toArrayList();
                    HotTeasFormsListAdapter teaFormsListAdapter = new HotTeasFormsListAdapter(OrgDetailActivity.this,R.layout.little_teas_list_item,teasdata,OrgDetailActivity.this);
                    teas_forms_ll.setAdapter(teaFormsListAdapter);
                }
                else {
                    teas.setVisibility(View.GONE);
                }
            }
        }).tryToRegisterIfNot();
        TeasListDataModel.getTeasList(data, TeasListDataModel.TeasListDataModelType.SHORT);

    }

    @Override
    public void sellFormOnClick(String good_id) {
        // Opens the detail page of the tapped good, passing its id as "good_id".
        Intent intent = new Intent(this, GoodsDetailActivity_.class);
        intent.putExtra("good_id",good_id);
        startActivity(intent);
    }

    @Override
    public void teaFormOnClick(String owner) {
        // Opens the teacher page, passing the tapped row's owner value as "owner".
        Intent intent = new Intent(this, TeaDetailActivity_.class);
        intent.putExtra("owner",owner);
        startActivity(intent);
    }
}
