/*
 * Shows one teacher's profile, looked up by the owner extra. After the views are bound, it
 * requests the detail, with the cached token or an empty one, and a visit record. When a
 * TeaDetailDataEvent arrives, it stores the returned data JSON in tea, sets up the toolbar and
 * fills every view from it. The favorite menu item takes its starting icon from tea's fav field.
 * Each tap then flips a local heart flag and sends the favorite request, but only when a token is
 * cached; the reply comes back as a TeachDataEvent. The two tabs switch which text views are
 * visible, and taps on goods or the organization row open other screens.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.brasaro.user.adapter.TeaGoodsFormsListAdapter;
import com.brasaro.user.datamodel.FavoritesDataModel;
import com.brasaro.user.datamodel.TeaDetailDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.TeachDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.TeaDetailDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.widget.BaListView;
import com.squareup.picasso.Picasso;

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
public class TeaDetailActivity extends ToolBarBaseActivity implements TeaGoodsFormsListAdapter.GoodsFormsClick {


    @ViewById
    protected RelativeLayout org_rl;
    @ViewById
    protected TextView tea_visit;
    @ViewById
    protected TextView server_score;
    @Extra
    String owner;
    @ViewById(R.id.org_auth)
    protected TextView org_auth;
    @ViewById(R.id.tea_name)
    protected TextView tea_name;
    @ViewById(R.id.score)
    protected TextView score;
    @ViewById(R.id.num)
    protected TextView num;
    @ViewById(R.id.tea_tag)
    protected TextView tea_tag;
    @ViewById(R.id.tea_area)
    protected TextView tea_area;
    @ViewById(R.id.tea_intro)
    protected TextView tea_intro;
    @ViewById(R.id.org_name)
    protected TextView org_name;
    @ViewById(R.id.org_img)
    public ImageView org_img;
    @ViewById(R.id.message)
    public TextView message;
    @ViewById(R.id.intro)
    protected TextView intro;
    @ViewById(R.id.tea_image)
    public CircleImageView tea_image;
    private JsonData tea;
    public ACache mCache;
    @ViewById(R.id.goods_forms_ll)
    protected BaListView goods_forms_ll;
    private ArrayList<JsonData> goodsdata;
    private ArrayList<JsonData> comments;
    @ViewById
    protected LinearLayout common_details_ll;
    @ViewById
    protected TextView course_null;
    /**
     * Tracks which favorite icon is showing: true for the filled icon, false for the outline.
     * onPrepareOptionsMenu sets it from tea, and each favorite tap made with a token flips it.
     */
    Boolean heart=false;
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_favorite);
        // Only the exact value fa-heart-o counts as not favorited, and any other fav value shows
        // the filled icon. This reads tea, which the detail event handler sets.
        if (tea.optString("fav").equals("fa-heart-o")){
            heart=false;
            item.setIcon(R.drawable.notshoucang);
        }else{
            heart=true;
            item.setIcon(R.drawable.shoucang);
        }
        return true;
    }
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_favorite:
                    // A null or empty cached token sends the user to login with the teacher id as
                    // tea_id, and no favorite request is made.
                    if(mCache.getAsString("token")==null||mCache.getAsString("token").equals("")){
                        Intent intent=new Intent();
                        intent.putExtra("tea_id",owner);
                        intent.setClass(TeaDetailActivity.this,LoginActivity_.class);
                        startActivity(intent);
                    }else{
                        // The icon flips as soon as the request is sent, without waiting for the
                        // reply. TeachDataEvent only shows a toast.
                        FavoritesDataModel.getCollect(mCache.getAsString("token"),owner,"2");
                        if(heart){
                            menuItem.setIcon(R.drawable.notshoucang);
                            heart=false;
                        }else{
                            menuItem.setIcon(R.drawable.shoucang);
                            heart=true;
                        }

                    }
                    break;
            }
            return true;
        }
    };
    @AfterViews
    public void after() {
        mCache=ACache.get(getApplication());
        // The detail handler is bound before the request below goes out. The toolbar, its menu
        // listener and the content are all set up only once data has arrived.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(TeaDetailDataEvent event) {
                tea = event.data.optJson("data");
                Toolbar toolbar = (Toolbar)findViewById(R.id.detail_toolbar);
                toolbar.setTitle("教师详情");
                toolbar.setTitleTextColor(getResources().getColor(R.color.white));
                // setSupportActionBar makes this toolbar the action bar, so onCreateOptionsMenu
                // inflates the favorite item into it.
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed(); //点击返回
                    }
                });
                toolbar.setOnMenuItemClickListener(onMenuItemClick);
                Log.i("teadetail",event.data.optJson("data").toString());
                showTeaDetail();
            }
        }).tryToRegisterIfNot();
        ACache mCache=ACache.get(BrasaroApplication.getInstance());
        // A null token is replaced by an empty string, and an empty cached token is sent as it is.
        if( mCache.getAsString("token")!=null) {
            TeaDetailDataModel.getTeaDetail(owner,mCache.getAsString("token"));
        }else{
            TeaDetailDataModel.getTeaDetail(owner,"");
        }
        // Sent whether or not a token exists.
        TeaDetailDataModel.getTeaVisit(owner);
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(TeachDataEvent event) {
                // Shows the server's meta.message string for each TeachDataEvent.
                Toast.makeText(TeaDetailActivity.this,event.data.optJson("meta").optString("message"),Toast.LENGTH_SHORT).show ();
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
            // The settings item is consumed with no action, and every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
    }
    @Click({R.id.message,R.id.intro,R.id.org_rl})
    public void tabclick(View view){
        // Message and intro act as two tabs. The chosen one gets maincolor text on bc_e9, and the
        // other gets bc_a7 text on white.
        switch (view.getId()){
            case R.id.message:
                message.setTextColor(getResources().getColor(R.color.maincolor));
                intro.setTextColor(getResources().getColor(R.color.bc_a7));
                message.setBackgroundColor(getResources().getColor(R.color.bc_e9));
                intro.setBackgroundColor(getResources().getColor(R.color.white));
                // The message tab shows area and tag and hides intro, and the intro tab does the
                // reverse.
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
            // Only org_rl reaches here; it opens the organization screen with bamaso_id_org passed
            // as org_id.
            default:
                Intent i=new Intent();
                i.setClass(TeaDetailActivity.this, OrgDetailActivity_.class);
                i.putExtra("org_id",tea.optString("bamaso_id_org"));
                startActivity(i);
                break;
        }
    }

    /**
     * Fills the views from tea and is called each time a detail event arrives.
     */
    private void showTeaDetail(){
        Picasso.with(this).load(tea.optString("face")).into(tea_image);
        tea_name.setText(tea.optString("name"));
        tea_visit.setText("("+tea.optString("visits")+"人看过)");
        // The certification label appears whenever org_id read as a string is non-empty.
        org_auth.setText(tea.optString("org_id").isEmpty() ? "" : "机构认证");
        String tag;
        // A tag whose text is the word null is shown as 暂无 instead.
        if(tea.optString("tag").equals("null")){tag="暂无";
        }else{
            tag=tea.optString("tag");
        }
        tea_tag.setText("教学特点："+tag);
        tea_area.setText("授课区域："+tea.optString("province")+tea.optString("city"));
        tea_intro.setText(tea.optString("intro"));
        // With goods, the list gets an adapter that calls back GoodsFormsClick on this activity.
        // With none, only the course_null placeholder is made visible.
        goodsdata=tea.optJson("goods").toArrayList();
        if(goodsdata.size()>0){
            goods_forms_ll.setVisibility(View.VISIBLE);
            TeaGoodsFormsListAdapter sellFormsListAdapter=new TeaGoodsFormsListAdapter(this, R.layout.tea_goods_list_item,goodsdata,this);
            goods_forms_ll.setAdapter(sellFormsListAdapter);
        }else{
            course_null.setVisibility(View.VISIBLE);
        }
        // The org row shows only when org_id read as an int is above zero. Its logo shows
        // goods_default_img while loading or on error.
        if(tea.optInt("org_id")>0){
            org_rl.setVisibility(View.VISIBLE);
            Picasso.with(this).load(tea.optString("org_logo")).placeholder(R.drawable.goods_default_img)
                    .error(R.drawable.goods_default_img)
                    .into(org_img);
            org_name.setText(tea.optString("org_shortname"));
        }else{
            org_rl.setVisibility(View.GONE);
        }
        num.setText(tea.optString("total_comments")+"人评价");
        score.setText(tea.optJson("scores").optString("total"));
        // Joins the description, response and service sub-scores into one line, each after its
        // label.
        server_score.setText("描述相符"+tea.optJson("scores").optString("description")+" 教学态度"+tea.optJson("scores").optString("response")+" 服务态度"+tea.optJson("scores").optString("service"));
        comments=tea.optJson("comment").toArrayList();
        // Each comment adds two rows to common_details_ll: its contents, then a right-aligned line
        // of nickname, two spaces and created_at. These rows are appended after whatever the
        // layout already holds.
        if(comments.size()>0) {
            for(int i=0;i<comments.size();i++){
                TextView contentsTv = new TextView(this);
                contentsTv.setTextSize(14);
                contentsTv.setText(comments.get(i).optString("contents"));
                contentsTv.setPadding(0, 0, 16, 0);
                common_details_ll.addView(contentsTv);
                TextView authorTv = new TextView(this);
                authorTv.setTextSize(14);
                authorTv.setPadding(8,8,16,8);
                authorTv.setGravity(Gravity.RIGHT);
                authorTv.setText(comments.get(i).optString("nickname")+"  "+comments.get(i).optString("created_at"));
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

    /**
     * The string received as good_id is forwarded unchanged as the good_id extra.
     */
    @Override
    public void GoodsFormsClick(String good_id) {
        Intent intent = new Intent(this, GoodsDetailActivity_.class);
        intent.putExtra("good_id", good_id);
        startActivity(intent);
    }

}
