/*
 * Shows an organization's introduction as HTML. afterViews sets up the toolbar, registers the
 * OrgIntroDataEvent handler and then requests the intro for owner. The handler adds either a tip
 * line, when the "data" string is empty, or a WebView rendering that string.
 */
package com.brasaro.user.activity;

import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.OrgDetailDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.OrgIntroDataEvent;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_org_intro)
public class OrgIntroActivity extends ToolBarBaseActivity {
    @ViewById (R.id.org_intro)
    public LinearLayout intro;

    @Extra
    String owner;

    @AfterViews
    public void afterViews(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.gallery_toolbar);
        mToolbar.setTitle("机构简介");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(OrgIntroDataEvent dataevent){
                Log.i("intro", dataevent.data.optString("data"));
                // An empty "data" string shows a tip TextView instead of a WebView.
                if (dataevent.data.optString("data").equals("")){
                    TextView tip = new TextView(OrgIntroActivity.this);
                    tip.setText("暂无机构简介");
                    intro.addView(tip);
                }else{
                    WebView contentWV = new WebView(OrgIntroActivity.this);
                    // The intro string is rendered as UTF-8 text/html with a null base URL.
                    contentWV.loadDataWithBaseURL(null, dataevent.data.optString("data"), "text/html", "UTF-8", null);
                    intro.addView(contentWV);
                }
            }
        }).tryToRegisterIfNot();

        // The request is sent after the handler is registered, and owner is already injected
        // because extras are injected before views.
        OrgDetailDataModel.getIntro(owner);
    }

    @AfterExtras
    public void doSomethingAfterExtrasInjection(){

    }
}
