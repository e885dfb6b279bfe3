/*
 * Shows six growth scores for the logged-in user. afterView binds a GrowthDataEvent handler, then
 * asks GrowthModel for the data using the cached token. When the reply arrives with meta code
 * "200", each score from the "data" object goes into its own text view with the "分" suffix. Any
 * other code leaves the views as laid out.
 */
package com.brasaro.user.activity.myinfo;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.GrowthModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GrowthDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_growth)
public class GrowUpActivity extends ToolBarBaseActivity {

    @ViewById
    protected TextView growth_know;
    @ViewById
    protected TextView growth_skill;
    @ViewById
    protected TextView growth_world;
    @ViewById
    protected TextView growth_aesthetic;
    @ViewById
    protected TextView growth_eye;
    @ViewById
    protected TextView growth_speciality;

    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "成长指数", this);

        // Because the handler is bound before the request, a reply posted any time after getMe is
        // called already has a handler waiting.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GrowthDataEvent event) {
                JsonData jsonData = event.data.optJson("data");
                if (event.data.optJson("meta").optString("code").equals("200")) {
                    // Each view takes one key of the data object plus the unit; for example a
                    // "tineng" of 80 shows "80分" in growth_skill.
                    growth_skill.setText(jsonData.optString("tineng") + "分");
                    growth_world.setText(jsonData.optString("shejiao") + "分");
                    growth_aesthetic.setText(jsonData.optString("shenmei")+"分");
                    growth_eye.setText(jsonData.optString("yanjie")+"分");
                    growth_speciality.setText(jsonData.optString("techang")+"分");
                    growth_know.setText(jsonData.optString("renzhi")+"分");
                }
            }
        }).tryToRegisterIfNot();

        String token = ACache.get(BrasaroApplication.getInstance()).getAsString("token");
        GrowthModel.getMe(token);
    }
}
