/*
 * Shows one organization's detail page and lets the user favorite it. The detail request is sent
 * with org_id once extras are injected. When the OrgDetailDataEvent answer arrives, its handler
 * stores org, sets up the toolbar and calls showOrgDetail. showOrgDetail fills in the logo, name
 * and city and asks for short goods and teacher lists, whose events fill two BaListViews. The
 * favorite menu item reads org and the cached login token. Clicks on the section links and on list
 * rows open other screens, passing the org id or the row's id.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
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
import com.squareup.picasso.Picasso;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_org_detail)
public class OrgDetailActivity extends ToolBarBaseActivity implements HotTeasFormsListAdapter.TeaFormsClick, HotGoodsFormsListAdapter.SellFormsClick {

    @ViewById(R.id.org_image)
    public ImageView image;

    @ViewById(R.id.name)
    protected TextView name;

    @ViewById(R.id.city)
    protected TextView city;

    @ViewById(R.id.saler_name)
    protected TextView saler_name;

    @ViewById(R.id.goods_forms_ll)
    protected BaListView goods_forms_ll;

    @ViewById(R.id.teas_forms_ll)
    protected BaListView teas_forms_ll;

    @ViewById(R.id.org_img)
    protected ImageView org_img;

    @ViewById(R.id.tea_img)
    protected ImageView tea_img;

    @ViewById(R.id.details_ll)
    protected LinearLayout details_ll;

    @ViewById(R.id.teas)
    protected RelativeLayout teas;

    /**
     * Organization id from the launching intent, sent with the detail, goods, teacher and favorite
     * requests and passed on to child screens as "owner".
     */
    @Extra
    String org_id;

    private ArrayList<JsonData> goodsdata;

    private ArrayList<JsonData> teasdata;

    /**
     * Mirrors the favorite icon now shown, where true means favorited; it is set from the server's
     * "fav" value when the menu is prepared and flipped on each favorite click.
     */
    Boolean heart = false;

    /**
     * Detail object taken from the "data" member of OrgDetailDataEvent; onPrepareOptionsMenu and
     * showOrgDetail read it, and it stays null until that event arrives.
     */
    private JsonData org;

    /**
     * Cache whose "token" entry decides whether a favorite click goes to the login screen or sends
     * the collect request.
     */
    public ACache mCache;

    public String TAG = "OrgDetailActivity";

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem fav = menu.findItem(R.id.action_favorite);
        // The server marks a not-favorited org with "fa-heart-o", and any other value is treated
        // as favorited.
        if (org.optString("fav").equals("fa-heart-o")) {
            heart = false;
            fav.setIcon(R.drawable.notshoucang);
        } else {
            heart = true;
            fav.setIcon(R.drawable.shoucang);
        }
        return true;
    }

    @AfterViews
    public void after() {
        mCache = ACache.get(getApplication());
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(OrgDetailDataEvent event) {
                // org must be assigned before setSupportActionBar, because that call rebuilds
                // the options menu, and onPrepareOptionsMenu reads org.
                org = event.data.optJson("data");

                Toolbar mToolbar = (Toolbar) findViewById(R.id.detail_toolbar);
                mToolbar.setTitle("机构详情");
                mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
                setSupportActionBar(mToolbar);
                mToolbar.setNavigationIcon(R.drawable.back);
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                mToolbar.setOnMenuItemClickListener(onMenuItemClick);

                Log.i("orgdetail", org.toString());
                showOrgDetail();
            }
        }).tryToRegisterIfNot();

        // Shows the "message" from the collect response's "meta" as a toast, and only that; the
        // icon has already been switched in the click listener.
        EventCenter.bindContainerAndHandler(OrgDetailActivity.this, new BmSimpleEventHandler() {
            public void onEvent(CollectDataEvent event) {
                Toast.makeText(OrgDetailActivity.this, event.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
            }
        }).tryToRegisterIfNot();
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_favorite:
                    // Without a login token the user is sent to the login screen first
                    if (mCache.getAsString("token") == null || mCache.getAsString("token").equals("")) {
                        Intent intent = new Intent();
                        // The org id goes along to the login screen with the intent.
                        intent.putExtra("org_id", org_id);
                        intent.setClass(OrgDetailActivity.this, LoginActivity_.class);
                        startActivity(intent);
                    } else {
                        // Sends the token, the org id and the type "3". The icon and heart flip
                        // right after this without waiting for the response, so they follow the
                        // local clicks: a heart that is true becomes false with the empty icon,
                        // and the reverse.
                        FavoritesDataModel.getCollect(mCache.getAsString("token"), org_id, "3");
                        if (heart) {
                            item.setIcon(R.drawable.notshoucang);
                            heart = false;
                        } else {
                            item.setIcon(R.drawable.shoucang);
                            heart = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_goods_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings is consumed and does nothing; any other item, such as home navigation,
        // is passed to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
        // Runs once org_id is injected, and its answer comes back as the OrgDetailDataEvent
        // handled in after().
        OrgDetailDataModel.getOrgDetail(org_id);
    }

    @Click({R.id.jianjie, R.id.kecheng, R.id.more_teas, R.id.xiangce, R.id.more_goods})
    public void click(View v) {
        Intent intent = new Intent();
        // jianjie opens the intro screen, xiangce opens the gallery, and more_teas opens
        // OrgGoodsActivity_; kecheng and more_goods fall through to GoodsAndOrgsActivity_.
        switch (v.getId()) {
            case R.id.jianjie:
                intent.setClass(this, OrgIntroActivity_.class);
                break;
            case R.id.xiangce:
                intent.setClass(this, OrgGalleryActivity_.class);
                break;
            case R.id.more_teas:
                intent.setClass(this, OrgGoodsActivity_.class);
                break;
            default:
                intent.setClass(this, GoodsAndOrgsActivity_.class);
                break;
        }
        // Each target receives the org id under the key "owner".
        intent.putExtra("owner", org_id);
        startActivity(intent);
    }

    private void showOrgDetail() {
        Picasso.with(this).load(org.optString("logo")).into(image);
        Log.i("image", org.optString("logo"));

        name.setText(org.optString("org_shortname"));
        city.setText(org.optString("city"));

        // The goods request and the teachers request below share this one map, so both ask for
        // owner = org_id with a perpage of "3".
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("owner", org_id);
        data.put("perpage", "3");
        GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.SHORT);

        // Builds the goods adapter from the "goods" array and passes this activity as the
        // row-click callback, which is sellFormOnClick.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodsShortListDataEvent event) {
                goodsdata = event.data.optJson("data").optJson("goods").toArrayList();
                HotGoodsFormsListAdapter sellFormsListAdapter = new HotGoodsFormsListAdapter(OrgDetailActivity.this, R.layout.little_goods_list_item, goodsdata, OrgDetailActivity.this);
                goods_forms_ll.setAdapter(sellFormsListAdapter);
            }
        }).tryToRegisterIfNot();

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(TeasListShortDataEvent event) {
                Log.i("string1", event.data.optJson("data").optString("teachers"));
                // When the "teachers" array is empty, the whole teachers section is hidden instead
                // of showing an empty list.
                if (event.data.optJson("data").optJson("teachers").length() > 0) {
                    teasdata = event.data.optJson("data").optJson("teachers").toArrayList();
                    HotTeasFormsListAdapter teaFormsListAdapter = new HotTeasFormsListAdapter(OrgDetailActivity.this, R.layout.little_teas_list_item, teasdata, OrgDetailActivity.this);
                    teas_forms_ll.setAdapter(teaFormsListAdapter);
                } else {
                    teas.setVisibility(View.GONE);
                }
            }
        }).tryToRegisterIfNot();

        // Here the teacher request is sent after its handler is bound, and it reuses the same
        // owner/perpage map as the goods request.
        TeasListDataModel.getTeasList(data, TeasListDataModel.TeasListDataModelType.SHORT);
    }

    @Override
    public void teaFormOnClick(String owner) {
        Intent intent = new Intent(OrgDetailActivity.this, TeaDetailActivity_.class);
        intent.putExtra("owner", owner);
        startActivity(intent);
    }

    @Override
    public void sellFormOnClick(String good_id) {
        Intent intent = new Intent(OrgDetailActivity.this, GoodsDetailActivity_.class);
        intent.putExtra("good_id", good_id);
        startActivity(intent);
    }
}
