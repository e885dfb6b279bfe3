/*
 * Lets the user pick a child's sex, birth year and up to five interest tags, then sends them as a
 * new record or as an edit of an existing one, chosen by the flag extra. afterViews fills the sex
 * and year spinners, binds three event handlers and asks LevelDataModel for level-A data. The
 * level-A handler feeds showMyInfo, which builds two linked spinners whose selections (la, lb)
 * drive a level-C request. Level-C results become tappable chips in a grid, and tapping one copies
 * it into the tags row and tagslist. The submit click reads the shared fields sex, birthyear and
 * tagslist.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.LevelDataModel;
import com.brasaro.user.datamodel.MyinfoDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.LevelADataEvent;
import com.brasaro.user.event.LevelCDataEvent;
import com.brasaro.user.event.MyinfoBabyDataEvent;
import com.brasaro.user.event.MyinfoNameRefreshDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.ToastUtil;
import com.brasaro.user.util.Utils;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myinfo_baby)
public class MyinfoBabyActivity extends ToolBarBaseActivity {


    /**
     * Holds this activity so the anonymous handlers and listeners can build views without writing
     * MyinfoBabyActivity.this.
     */
    private Context context;
    /**
     * Level-C data: first set from the level-A reply, then replaced by each level-C reply before
     * its chips are built.
     */
    private JsonData levelc;
    String token;
    ArrayAdapter<String> adaptera;
    ArrayAdapter<String> adapterb;
    JsonData levela;
    /**
     * Raw JSON text of the level-A list, taken from the level-A event and parsed in showMyInfo.
     */
    private String strlevela;
    @Extra
    String babyinfo;
    /**
     * Parsed form of the babyinfo extra; its values are read only when flag is "2", to preselect
     * sex, year and tags.
     */
    private JsonData babyinfo_text;
    /**
     * "1" submits a new child and "2" edits the one named by id and preloads babyinfo; any other
     * value sends nothing on submit.
     */
    @Extra
    String flag;
    @Extra
    String id;
    @ViewById
    protected Spinner myinfo_babysex;
    @ViewById
    protected Spinner myinfo_babyyear;
    @ViewById
    protected TextView text_title;
    @ViewById
    protected Spinner myinfo_levela;
    @ViewById
    protected Spinner myinfo_levelb;
    @ViewById
    protected GridLayout myinfo_levelc;
    @ViewById
    protected LinearLayout myinfo_tags;
    /**
     * 1 or 2, one more than the sex spinner position; stays 0 until the spinner reports a
     * selection.
     */
    int sex;
    /**
     * Year label exactly as shown, with the " 年" suffix; the suffix is stripped only on submit.
     */
    String birthyear;
    /**
     * la is the 1-based level-A position and lb the 0-based level-B position; both go to
     * getLevelC, and lb also indexes lblist.
     */
    int la = 1;
    int lb = 0;
    /**
     * Level-B texts for the currently chosen level-A entry, rebuilt on each level-A selection.
     */
    ArrayList<String> lblist = new ArrayList<String>();
    /**
     * Tag texts in the order shown in myinfo_tags; it must stay in step with that row, since
     * removal and the five-tag limit both use this list.
     */
    ArrayList<String> tagslist = new ArrayList<String>();
    ArrayList<String> sexlist = new ArrayList<String>();
    ArrayList<String> yearlist = new ArrayList<String>();


    @AfterViews
    public void afterViews() {
        context=this;
        Toolbar toolbar= (Toolbar) findViewById(R.id.myinfo_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar,"宝宝信息",this);


        babyinfo_text= JsonData.create(babyinfo);


        sexlist.add("男孩");
        sexlist.add("女孩");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, sexlist);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myinfo_babysex.setAdapter(adapter);
        myinfo_babysex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to 1 and position 1 to 2, matching the child_sex codes checked
                // in showMyInfo.
                sex = position+1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Time now=new Time("GMT+8");          //获取当前时间
        now.setToNow();
        int year=now.year;
        // Sixteen labels, from fifteen years before the current GMT+8 year up to it, oldest first;
        // the edit preselect in showMyInfo matches against these exact labels.
        for(int i=year-15;i<=year;i++){
            yearlist.add(i+" 年");
        }

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, yearlist);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myinfo_babyyear.setAdapter(adapter2);
        myinfo_babyyear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                birthyear = yearlist.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        EventCenter.bindContainerAndHandler(this,new BmSimpleEventHandler(){
            // The level-A reply carries both the level-A tree as a string and an initial level-C
            // object; the tree is parsed later by showMyInfo.
            public void onEvent(LevelADataEvent levelADataEvent){
                strlevela=levelADataEvent.data.optJson("data").optString("levela");
                levelc=levelADataEvent.data.optJson("data").optJson("levelc");
                showMyInfo();
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this,new BmSimpleEventHandler(){
            public void onEvent(MyinfoBabyDataEvent myinfoBabyDataEvent){
                // Code "200" tells listeners to refresh and closes this screen; any other code
                // keeps the screen open and shows the server message.
                if(myinfoBabyDataEvent.data.optJson("meta").optString("code").equals("200")){
                    EventCenter.getInstance().post(new MyinfoNameRefreshDataEvent().setSuccessData(null));
                    finish();
                }else{
                    ToastUtil.show(MyinfoBabyActivity.this,myinfoBabyDataEvent.data.optJson("meta").optString("message"));
                }
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this,new BmSimpleEventHandler(){
            public void onEvent(LevelCDataEvent levelCDataEvent){
                // Old chips are cleared so each level-C reply replaces the grid rather than
                // extending it.
                myinfo_levelc.removeAllViews();
                levelc=levelCDataEvent.data.optJson("data");
                for(int i=0;i< levelc.length();i++){
                    TextView tv= new TextView(context);
                    final String strlevelc=levelc.optString(i);
                    tv.setText(strlevelc);
                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.myinfo_baby_shape));
                    tv.setPadding(dip2px(context,8),dip2px(context,8),dip2px(context,8),dip2px(context,8));
                    //设置距离
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0,dip2px(context,8),dip2px(context,10),0);
                    tv.setLayoutParams(layoutParams);

                    tv.setClickable(true);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Names in this fixed list are prefixed with the current level-B text,
                            // so the same subject under two level-B choices yields two different
                            // tags; lb indexes lblist, which the level-A listener fills.
                            String[] arrays = {"数学", "语文", "英语", "奥数", "作文"};
                            List<String> mList = Arrays.asList(arrays);
                            String strc=strlevelc;
                            if(mList.contains(strlevelc)){
                                strc=lblist.get(lb)+strlevelc;
                            }
                            // With five tags the new one is refused; below that, a text already in
                            // tagslist is silently ignored, so tags stay unique.
                            if(tagslist.size()==5){
                                Toast.makeText(MyinfoBabyActivity.this,"宝宝最多只能添加5个兴趣爱好",Toast.LENGTH_SHORT).show();
                            }else{
                                if(!tagslist.contains(strc)){
                                    final TextView tag = new TextView(context);
                                    tag.setText(strc);
                                    tag.setBackgroundDrawable(getResources().getDrawable(R.drawable.myinfo_selectbaby_shape));
                                    tag.setPadding(dip2px(context,8),dip2px(context,8),dip2px(context,8),dip2px(context,8));
                                    //设置距离
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams.setMargins(0,dip2px(context,8),dip2px(context,8),0);
                                    tag.setLayoutParams(layoutParams);

                                    tag.setClickable(true);
                                    //为新增的标签添加点击事件，用于删除标签
                                    tag.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // View and list entry are removed together, the entry
                                            // matched by its text, keeping tagslist and the row in
                                            // step.
                                            myinfo_tags.removeView(tag);
                                            tagslist.remove(tag.getText().toString());
                                        }
                                    });
                                    myinfo_tags.addView(tag);
                                    tagslist.add(strc);
                                }
                            }
                        }
                    });
                    myinfo_levelc.addView(tv);

                }
            }
        }).tryToRegisterIfNot();
        // Kept in a field because the level-B listener and the submit click reuse it.
        token= ACache.get(this).getAsString("token");
        LevelDataModel.getLevelA(token);
    }

    private void showMyInfo() {

        // Each level-A entry is read as an object with a text and a child array whose items also
        // have a text.
        levela= JsonData.create(strlevela);

        ArrayList<String> lista=new ArrayList<String>();
        ArrayList<String> listb=new ArrayList<String>();

        for(int i=0;i<levela.length();i++){
            JsonData levelainfo= levela.optJson(i);
            lista.add(levelainfo.optString("text"));
            // Only the first entry's children seed the level-B spinner, matching the level-A
            // spinner's default first position.
            if(i==0){
                for(int j=0;j<levelainfo.optJson("child").length();j++){
                    listb.add(levelainfo.optJson("child").optJson(j).optString("text"));
                }
            }
        }

        adaptera = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, lista);
        adaptera.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myinfo_levela.setAdapter(adaptera);
        myinfo_levela.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                JsonData levelainfo= levela.optJson(position);
                // Rebuilds lblist from the chosen entry's children and gives the level-B spinner a
                // fresh adapter over it, so level-B choices always belong to the chosen level-A
                // entry.
                lblist.clear();
                for(int j=0;j<levelainfo.optJson("child").length();j++){
                    JsonData child=levelainfo.optJson("child").optJson(j);
                    lblist.add(child.optString("text"));
                }
                adapterb = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, lblist);
                adapterb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                myinfo_levelb.setAdapter(adapterb);

                // Stored 1-based: picking the third level-A item sends la=3 to getLevelC.
                la = position+1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        adapterb = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, listb);
        adapterb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myinfo_levelb.setAdapter(adapterb);
        myinfo_levelb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stays 0-based: the first level-B item gives lb=0, both as the getLevelC argument
                // and as the lblist index used for subject prefixes.
                lb=position;
                LevelDataModel.getLevelC(la,lb,token);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Edit mode only: child_sex "1" selects the first item and "2" the second; any other value
        // leaves the default.
        if(flag.equals("2")) {
            if (babyinfo_text.optString("child_sex").equals("1")) {
                myinfo_babysex.setSelection(0, true);
            } else if (babyinfo_text.optString("child_sex").equals("2")) {
                myinfo_babysex.setSelection(1, true);
            }

            if(!babyinfo_text.optString("child_birth_year").equals("")){
                int position=0;
                // Scans all labels for the saved year plus the suffix; if none matches, as for a
                // year more than fifteen years back, position stays 0 and the oldest year is
                // selected.
                for(int i=0;i<yearlist.size();i++){
                    if(yearlist.get(i).equals(babyinfo_text.optString("child_birth_year")+" 年")){
                        position=i;
                    }
                }
                myinfo_babyyear.setSelection(position);
            }

            if(flag.equals("2") && !babyinfo_text.optString("tag").equals("0")){
                // A tag value of "0" means no tags; otherwise the comma-separated values become
                // removable chips and enter tagslist, where they count toward the five-tag limit.
                String[] rs = babyinfo_text.optString("tag").split(",");
                for(int i=0;i<rs.length;i++){
                    final TextView tag = new TextView(context);
                    tag.setText(rs[i]);
                    tag.setBackgroundDrawable(getResources().getDrawable(R.drawable.myinfo_selectbaby_shape));
                    tag.setPadding(dip2px(context,8),dip2px(context,8),dip2px(context,8),dip2px(context,8));
                    //设置距离
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0,dip2px(context,8),dip2px(context,8),0);
                    tag.setLayoutParams(layoutParams);

                    tag.setClickable(true);
                    //为新增的标签添加点击事件，用于删除标签
                    tag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myinfo_tags.removeView(tag);
                            tagslist.remove(tag.getText().toString());
                        }
                    });
                    myinfo_tags.addView(tag);
                    tagslist.add(rs[i]);
                }
            }
        }
    }

    @Click(R.id.myinfo_add_baby_submit)
    public void addBabyClick(){
        // Every tag is followed by a comma, so ["a","b"] becomes "a,b,", and no tags give an empty
        // string.
        String tags="";
        for(int i=0;i<tagslist.size();i++){
            tags=tags+ tagslist.get(i)+",";
        }
        // Strips the label suffix so only the year digits are sent; birthyear stays null until the
        // year spinner reports a selection.
        birthyear=birthyear.replaceAll(" 年","");
        if(flag.equals("1")){
            MyinfoDataModel.getAddMyinfoBaby(token,sex,birthyear,tags);
        }else if(flag.equals("2")){
            // Edit also sends id to name the record being changed.
            MyinfoDataModel.getEditMyinfoBaby(token,sex,birthyear,tags,id);
        }
    }
    /**
     * Converts dp to pixels by screen density, adding 0.5 before truncating to round to nearest:
     * 10dp at density 1.75 is 17.5, plus 0.5 gives 18.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
