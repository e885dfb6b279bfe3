/*
 * Shows the introduction for the owner given as an extra. After the views are injected, it
 * registers an OrgIntroDataEvent handler and then asks OrgDetailDataModel for the intro. The
 * handler adds one child to the intro layout for each event.
 */
package com.brasaro.user.activity.good;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.OrgDetailDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.OrgIntroDataEvent;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_org_intro)
public class OrgIntroActivity extends ToolBarBaseActivity {

    @Extra
    String owner;

    @ViewById(R.id.org_intro)
    public LinearLayout intro;

    @AfterViews
    public void afterViews() {
        Toolbar toolbar= (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar,"机构简介",this);
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
            public void onEvent(OrgIntroDataEvent dataevent){
                // An empty data string gets a plain text placeholder; anything else is loaded as
                // HTML.
                if(dataevent.data.optString("data").equals("")){
                    TextView tx=new TextView(OrgIntroActivity.this);
                    tx.setText("暂无机构简介");
                    intro.addView(tx);
                }else{
                    WebView contentWV = new WebView(OrgIntroActivity.this);
                    // With a null base URL the page loads as about:blank, so relative links in the
                    // HTML are not resolved against a server.
                    contentWV.loadDataWithBaseURL(null, dataevent.data.optString("data"), "text/html", "UTF-8", null);
                    intro.addView(contentWV);

                }


            }

        }).tryToRegisterIfNot();
        // Sent after the handler is registered, so the reply has a receiver.
        OrgDetailDataModel.getIntro(owner);
    }

    @AfterExtras
    public void doSomethingAfterExtrasInjection() {

    }

}
