/*
 * Shows one teacher's profile, chosen by the owner extra, with courses, organisation, scores and
 * comments, and lets a signed-in user toggle it as a favourite. after() first registers a
 * TeaDetailDataEvent handler. It then requests the detail (with the cached token or an empty one),
 * calls getTeaVisit, and registers a TeachDataEvent handler that only toasts the server message.
 * The detail handler stores the teacher as tea, sets up the toolbar and its menu listener, and
 * fills the views in showTeaDetail. onPrepareOptionsMenu and the organisation row click both read
 * tea, so they depend on that event having arrived.
 */
package com.brasaro.user.activity.good;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.TeaGoodsFormsListAdapter;
import com.brasaro.user.datamodel.FavoritesDataModel;
import com.brasaro.user.datamodel.TeaDetailDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.TeachDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.TeaDetailDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;
import com.brasaro.user.widget.BaListView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_teas_detail)
public class TeaDetailActivity extends ToolBarBaseActivity implements TeaGoodsFormsListAdapter.GoodsFormsClick{

    @Extra
    String owner;

    @ViewById(R.id.tea_image)
    public CircleImageView tea_image;

    @ViewById(R.id.message)
    public TextView message;

    @ViewById(R.id.intro)
    protected TextView intro;
    @ViewById(R.id.goods_forms_ll)
    protected BaListView goods_forms_ll;
    @ViewById(R.id.org_name)
    protected TextView org_name;
    @ViewById
    protected TextView course_null,server_score;
    @ViewById
    protected RelativeLayout org_rl;
    @ViewById
    protected LinearLayout common_details_ll;
    @ViewById
    protected TextView tea_visit;
    @ViewById(R.id.org_img)
    public ImageView org_img;
    @ViewById(R.id.org_auth)
    protected TextView org_auth;
    @ViewById(R.id.tea_tag)
    protected TextView tea_tag;
    @ViewById(R.id.tea_area)
    protected TextView tea_area;
    @ViewById(R.id.tea_intro)
    protected TextView tea_intro;
    @ViewById(R.id.score)
    protected TextView score;
    @ViewById(R.id.num)
    protected TextView num;
    @ViewById(R.id.tea_name)
    protected TextView tea_name;

    /**
     * Whether the teacher is shown as a favourite. It is set from tea's fav field in
     * onPrepareOptionsMenu and flipped by each favourite tap that is sent.
     */
    Boolean heart = false;
    private JsonData tea;

    /**
     * Cache handle the menu listener uses to read the login token; assigned in after().
     */
    public ACache mCache;
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.action_favorite);
        // A fav value of fa-heart-o means not favourited; any other value counts as favourited.
        if(tea.optString("fav").equals("fa-heart-o")){
            heart=false;
            menuItem.setIcon(R.drawable.notshoucang);
        }else{
            heart=true;
            menuItem.setIcon(R.drawable.shoucang);
        }
        MenuItem shareItem = menu.findItem(R.id.action_share);
        // Share is hidden each time the menu is prepared.
        shareItem.setVisible(false);

        return true;
    }


    @AfterViews
    public void after() {
        mCache = ACache.get(getApplication());
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
            public void onEvent(TeaDetailDataEvent event) {
                // optString falls back to owner when bamaso_id is missing, so an event without an
                // id is accepted. With owner 15 and an id of 16, the event is dropped.
                if (!event.data.optJson("data").optString("bamaso_id", owner).equals(owner)) return; // another teacher's
                tea = event.data.optJson("data");
                // The toolbar and its menu listener are set up here, so the listener is attached
                // only once tea has been set.
                Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
                setSupportActionBar(toolbar);
                Utils.toolBarUtil(toolbar, "教师详情", TeaDetailActivity.this);
                toolbar.setOnMenuItemClickListener(onMenuItemClick);
                showTeaDetail();
            }
        }).tryToRegisterIfNot();
        // A separate local handle picks the token for the request; without a cached token an empty
        // string is sent.
        ACache mCache = ACache.get(BrasaroApplication.getInstance());

        if (mCache.getAsString("token") != null) {
            TeaDetailDataModel.getTeaDetail(owner, mCache.getAsString("token"));
        }else{
            TeaDetailDataModel.getTeaDetail(owner, "");
        }
        TeaDetailDataModel.getTeaVisit(owner);


        // Replies to favourite toggles arrive here. Only the server message is shown, and the
        // heart state stays as already flipped.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
            public void onEvent(TeachDataEvent event){
                Toast.makeText(TeaDetailActivity.this,event.data.optJson("meta").optString("message"),Toast.LENGTH_SHORT).show();
            }
        }).tryToRegisterIfNot();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_goods_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed with no action; other items go to the base class.
        return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_favorite:
                    // Signed in means a non-null, non-empty cached token. Otherwise the login
                    // screen opens with the teacher id as tea_id.
                    if(mCache.getAsString("token")!=null && !mCache.getAsString("token").equals("")){
                        // The icon and heart flip right after sending, without waiting for a
                        // response. The TeachDataEvent handler only shows the returned message.
                        FavoritesDataModel.getCollect(mCache.getAsString("token"), owner, "2");
                        if(heart){
                            menuItem.setIcon(R.drawable.notshoucang);
                            heart=false;

                        }else{
                            menuItem.setIcon(R.drawable.shoucang);
                            heart=true;

                        }
                    }
                    else{
                        Intent intent=new Intent();
                        intent.putExtra("tea_id",owner);
                        intent.setClass(TeaDetailActivity.this,LoginActivity_.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }

            // Returns true for every item, so the toolbar treats all clicks as handled.
            return true;
        }
    };

    @AfterExtras
    public void doSomethingAfterExtrasInjection() {

    }

    /**
     * message and intro act as two tabs. The selected one gets main-colour text and the bc_e9
     * background, and the choice toggles area and tag against the intro text. Any other id here is
     * org_rl, which opens the organisation page.
     */
    @Click({R.id.message, R.id.intro, R.id.org_rl})
    public void tabclick(View view){
        switch (view.getId()){
            case R.id.message:
                message.setTextColor(getResources().getColor(R.color.maincolor));
                intro.setTextColor(getResources().getColor(R.color.bc_a7));
                message.setBackgroundColor(getResources().getColor(R.color.bc_e9));
                intro.setBackgroundColor(getResources().getColor(R.color.white));
                tea_area.setVisibility(View.VISIBLE);
                tea_tag.setVisibility(View.VISIBLE);
                tea_intro.setVisibility(View.GONE);
                break;
            case R.id.intro:
                message.setTextColor(getResources().getColor(R.color.bc_a7));
                intro.setTextColor(getResources().getColor(R.color.maincolor));
                message.setBackgroundColor(getResources().getColor(R.color.white));
                intro.setBackgroundColor(getResources().getColor(R.color.bc_e9));
                tea_area.setVisibility(View.GONE);
                tea_tag.setVisibility(View.GONE);
                tea_intro.setVisibility(View.VISIBLE);
                break;
            default:
                Intent intent=new Intent();
                intent.setClass(this, OrgDetailActivity_.class);
                // showTeaDetail hides org_rl when org_id is not above 0; the organisation page
                // receives bamaso_id_org as org_id.
                intent.putExtra("org_id", tea.optString("bamaso_id_org"));
                startActivity(intent);
                break;
        }
    }




    /**
     * Called on every accepted detail event. Text fields are overwritten, while comment views are
     * appended to common_details_ll each time.
     */
    private void showTeaDetail() {

        Glide.with(this).load(tea.optString("face")).into(tea_image);

        tea_name.setText(tea.optString("name"));
        tea_visit.setText("("+tea.optString("visits") + "人看过)");
        // The label, like the organisation row below, needs an org_id above 0 ("0" means none).
        org_auth.setText(tea.optInt("org_id") > 0 ? "机构认证" : "");
        String tag;
        // A tag equal to the text null shows a placeholder instead.
        if((tea.optString("tag").equals("null"))){
            tag="暂无";
        }else{
            tag=tea.optString("tag");
        }
        tea_tag.setText("教学特点：" +tag);
        // Province and city are joined with no separator.
        tea_area.setText("授课区域："+ tea.optString("province") + tea.optString("city"));
        tea_intro.setText(tea.optString("intro"));

        ArrayList<JsonData> goodsdata = tea.optJson("goods").toArrayList();
        // A non-empty goods array shows the course list, with this activity as click callback; an
        // empty one shows course_null.
        if (goodsdata.size()>0){
            goods_forms_ll.setVisibility(View.VISIBLE);
            TeaGoodsFormsListAdapter sellFormsListAdapter = new TeaGoodsFormsListAdapter(this, R.layout.tea_goods_list_item, goodsdata,this);
            goods_forms_ll.setAdapter(sellFormsListAdapter);

        }else {
            course_null.setVisibility(View.VISIBLE);
        }


        if(tea.optInt("org_id")>0){
            org_rl.setVisibility(View.VISIBLE);
            Glide.with(this).load(tea.optString("org_logo")).placeholder(R.drawable.goods_default_img).error(R.drawable.goods_default_img).into(org_img);
            org_name.setText(tea.optString("org_shortname"));
        }else{
            org_rl.setVisibility(View.GONE);

        }
        num.setText(tea.optString("total_comments")+"人评价");
        score.setText(tea.optJson("scores").optString("total"));
        // The three sub-scores come from scores.description, scores.response and scores.service,
        // in that order.
        server_score.setText("描述相符"+tea.optJson("scores").optString("description")+" 教学态度"+tea.optJson("scores").optString("response")+" 服务态度"+tea.optJson("scores").optString("service"));

        ArrayList<JsonData> comments = tea.optJson("comment").toArrayList();
        if(comments.size()>0) {
            // Each comment adds two rows: its text, then a right-aligned line with nickname and
            // creation time.
            for (int i = 0; i < comments.size(); i++) {
                TextView contentsTv = new TextView(this);
                contentsTv.setTextSize(14);
                contentsTv.setText(comments.get(i).optString("contents"));
                contentsTv.setPadding(0, 0, 16, 0);
                common_details_ll.addView(contentsTv);

                TextView authorTv = new TextView(this);
                authorTv.setTextSize(14);
                authorTv.setPadding(8, 8, 16, 8);
                authorTv.setGravity(Gravity.RIGHT);
                authorTv.setText(comments.get(i).optString("nickname") + "  " + comments.get(i).optString("created_at"));
                common_details_ll.addView(authorTv);
            }
        }else{
            // With no comments, a single placeholder row is added.
            TextView tx=new TextView(this);
            tx.setText("暂无评价！");
            tx.setTextSize(14);
            common_details_ll.addView(tx);
        }

    }

    @Override
    public void GoodsFormsClick(String good_id) {
            Intent intent = new Intent(this, GoodsDetailActivity_.class);
            // The tapped course id is passed as good_id to the goods detail page.
            intent.putExtra("good_id", good_id);
            startActivity(intent);
    }
}
