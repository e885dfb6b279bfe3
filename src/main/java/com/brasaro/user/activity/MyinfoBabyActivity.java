/*
 * Runs an add-a-child form with sex and birth-year spinners, a two-level cascade of level spinners
 * fed by the server, and a grid of level-C options that the user turns into at most five removable
 * tags. afterViews builds the fixed spinners, registers three event handlers and then requests
 * level A with the cached token. The LevelADataEvent handler stores the level tree and calls
 * showMyInfo, whose level-B selection requests level C, and the LevelCDataEvent handler fills the
 * grid. Grid clicks fill tagslist, which addBabyClick joins and submits, and the
 * MyinfoBabyDataEvent reply posts a name-refresh event and closes the screen.
 */
package com.brasaro.user.activity;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.LevelDataModel;
import com.brasaro.user.datamodel.MyinfoDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.LevelADataEvent;
import com.brasaro.user.event.LevelCDataEvent;
import com.brasaro.user.event.MyinfoBabyDataEvent;
import com.brasaro.user.event.MyinfoNameRefreshDataEvent;
import com.brasaro.user.util.ACache;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myinfo_baby)
public class MyinfoBabyActivity extends ToolBarBaseActivity {
    /**
     * Holds this activity, set in afterViews, so the anonymous listeners can build views where
     * `this` would mean the listener.
     */
    private Context context;
    @ViewById
    protected Spinner myinfo_babysex;
    @ViewById
    protected Spinner myinfo_babyyear;
    @ViewById
    protected Spinner myinfo_levela;
    @ViewById
    protected Spinner myinfo_levelb;
    @ViewById
    protected GridLayout myinfo_levelc;
    @ViewById
    protected LinearLayout myinfo_tags;
    /**
     * Raw JSON text of the level-A tree taken from the LevelADataEvent reply; showMyInfo parses it
     * into levela.
     */
    private String strlevela;
    private JsonData levelc;
    /**
     * la is the 1-based position of the selected level-A item and starts at 1, matching the first
     * entry; lb is the 0-based level-B position and also indexes lblist.
     */
    int la = 1;
    int lb = 0;
    /**
     * Stays 0 until the sex spinner reports a selection.
     */
    int sex;
    String token;
    ArrayAdapter<String> adaptera;
    ArrayAdapter<String> adapterb;
    String birthyear;
    JsonData levela;
    /**
     * Labels of the level-B items under the current level-A choice, rebuilt on each level-A
     * selection and read when prefixing subject tags.
     */
    ArrayList<String> lblist = new ArrayList<>();
    /**
     * Chosen tag texts in insertion order, mirrored one-to-one by the views in myinfo_tags and
     * capped at five.
     */
    ArrayList<String> tagslist = new ArrayList<String>();
    ArrayList<String> sexlist = new ArrayList<String>();
    ArrayList<String> yearlist = new ArrayList<String>();

    @AfterViews
    public void afterViews() {
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.myinfo_toolbar);
        toolbar.setTitle("添加宝宝");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //性别
        sexlist.add("男孩");
        sexlist.add("女孩");
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sexlist);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myinfo_babysex.setAdapter(adapter1);
        myinfo_babysex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored 1-based, so the first list entry gives 1 and the second gives 2.
                sex = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //生日年份
        Time time = new Time("GMT+8");
        time.setToNow();  //取得系统时间。
        int year = time.year;
        // For current year Y this adds Y-15 through Y, sixteen entries, each with the " 年" suffix
        // that addBabyClick strips before sending.
        for (int i = year - 15; i <= year; i++) {
            yearlist.add(i + " 年");
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearlist);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myinfo_babyyear.setAdapter(adapter2);
        myinfo_babyyear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the label with its suffix; only the submit step turns it into plain
                // digits.
                birthyear = yearlist.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //注册数据监听事件
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            // Reads the "levela" string and the "levelc" object from the reply's "data" object;
            // levelc is later replaced wholesale by each LevelCDataEvent.
            public void onEvent(LevelADataEvent event) {
                strlevela = event.data.optJson("data").optString("levela");
                levelc = event.data.optJson("data").optJson("levelc");
                Log.i("strlevela", strlevela.toString());
                showMyInfo();
            }
        }).tryToRegisterIfNot();


        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyinfoBabyDataEvent event) {
                // Posts a refresh event with null success data, then finishes.
                EventCenter.getInstance().post(new MyinfoNameRefreshDataEvent().setSuccessData(null));
                finish();
            }
        }).tryToRegisterIfNot();


        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(LevelCDataEvent event) {
                // Clears the grid first, so each level-B selection replaces the options instead of
                // adding to them.
                myinfo_levelc.removeAllViews();
                levelc = event.data.optJson("data");
                // Each entry of the "data" array becomes one clickable option view.
                for (int i = 0; i < levelc.length(); i++) {
                    final TextView tv = new TextView(context);
                    final String strlevelc = levelc.optString(i);
                    tv.setText(strlevelc);
                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.myinfo_baby_shape));
                    tv.setPadding(dip2px(context, 8f), dip2px(context, 8f), dip2px(context, 8f), dip2px(context, 8f));

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, dip2px(context, 8f), dip2px(context, 10f), 0);
                    tv.setLayoutParams(layoutParams);

                    tv.setClickable(true);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] kids = {"数学", "语文", "英语", "奥数", "作文"};
                            List<String> basickids = Arrays.asList(kids);
                            // The tag text is built at click time, so the prefix uses whichever
                            // level-B item is selected then, not when the grid was drawn.
                            String strc = strlevelc;
                            // basic subjects get the selected grade as a prefix
                            if (basickids.contains(strlevelc)) {
                                // The tag becomes the lblist entry at lb followed by the subject,
                                // so one subject under two grades gives two distinct tags.
                                strc = lblist.get(lb) + strlevelc;
                            }
                            // The cap is checked before the duplicate check, so at five tags even
                            // clicking an already chosen option shows the limit toast.
                            if (tagslist.size() == 5) {
                                Toast.makeText(MyinfoBabyActivity.this, "宝宝最多只能添加5个兴趣爱好", Toast.LENGTH_SHORT).show();
                            } else {
                                // A repeated tag is ignored without feedback, which keeps tagslist
                                // free of duplicates.
                                if (!tagslist.contains(strc)) {
                                    final TextView tv = new TextView(context);
                                    tv.setText(strc);
                                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.myinfo_selectbaby_shape));
                                    tv.setPadding(dip2px(context, 8f), dip2px(context, 8f), dip2px(context, 8f), dip2px(context, 8f));

                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.setMargins(0, dip2px(context, 8f), dip2px(context, 8f), 0);
                                    tv.setLayoutParams(layoutParams);
                                    tv.setClickable(true);
                                    tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            myinfo_tags.removeView(tv);
                                            // Removes by text; as duplicates are never added, this
                                            // drops exactly the entry belonging to this view.
                                            tagslist.remove(tv.getText().toString());
                                        }
                                    });
                                    myinfo_tags.addView(tv);
                                    tagslist.add(strc);
                                }
                            }
                        }
                    });
                    myinfo_levelc.addView(tv);
                }
                Log.i("levelc", levelc.toString());
            }
        }).tryToRegisterIfNot();

        // Read once and reused for the level-C requests and for the final submission.
        token = ACache.get(this).getAsString("token");
        // Starts the chain; the reply arrives as a LevelADataEvent handled above.
        LevelDataModel.getLevelA(token);
    }

    @AfterExtras
    public void afterExtra() {

    }

    private void showMyInfo() {
        levela = JsonData.create(strlevela);
        ArrayList<String> lista = new ArrayList<>();
        ArrayList<String> listb = new ArrayList<>();
        for (int i = 0; i < levela.length(); i++) {
            JsonData levelainfo = levela.optJson(i);
            lista.add(levelainfo.optString("text"));
            JsonData levelbinfo;
            // Only the first level-A entry's children prefill the level-B list, matching the
            // level-A spinner's initial first-item selection.
            if (i == 0) {
                for (int j = 0; j < levelainfo.optJson("child").length(); j++) {
                    levelbinfo = levelainfo.optJson("child").optJson(j);
                    listb.add(levelbinfo.optString("text"));
                }
            }
        }
        adaptera = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista);
        adaptera.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myinfo_levela.setAdapter(adaptera);
        myinfo_levela.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new level-A choice rebuilds lblist from that entry's "child" array and swaps
                // in a fresh level-B adapter before updating la.
                JsonData data = levela.optJson(position);
                lblist.clear();
                for (int j = 0; j < data.optJson("child").length(); j++) {
                    JsonData levelainfo = data.optJson("child").optJson(j);
                    lblist.add(levelainfo.optString("text"));
                }
                adapterb = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, lblist);
                adapterb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                myinfo_levelb.setAdapter(adapterb);
                la = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        adapterb = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listb);
        adapterb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myinfo_levelb.setAdapter(adapterb);
        myinfo_levelb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                lb = position;
                // Sends the 1-based level-A and 0-based level-B positions together; the answer
                // arrives as a LevelCDataEvent.
                LevelDataModel.getLevelC(la, lb, token);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Click(R.id.myinfo_baby_add)
    public void addBabyClick() {
        String tags = "";
        for (int i = 0; i < tagslist.size(); i++) {
            // Every tag is followed by a comma, so ["a","b"] gives "a,b," and an empty list gives
            // "".
            tags += tagslist.get(i) + ",";
        }
        // Strips the display suffix, so a label "N 年" is sent as "N".
        birthyear = birthyear.replaceAll(" 年", "");
        MyinfoDataModel.getAddMyinfoBaby(token, sex, birthyear, tags);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Multiplies by screen density and adds 0.5 so the cast rounds to nearest, e.g. 8dp at
        // density 1.33 gives 10.64 + 0.5 = 11.14, cast to 11.
        return (int) (dpValue * scale + 0.5f);
    }
}
