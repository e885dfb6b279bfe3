/*
 * Screen that shows one web page in a WebView under a Toolbar. The title depends on the flag
 * extra, and the url extra is loaded once the views are bound.
 */
package com.brasaro.user.activity;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brasaro.user.R;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a web page: the user agreement (flag "1"), the settlement terms ("2") or the annual card
 * centre ("3").
 */
@EActivity(R.layout.activity_webview)
public class WebViewActivity extends ToolBarBaseActivity {

    @Extra
    String flag;
    @Extra
    String url;

    @ViewById(R.id.webview)
    public WebView webview;

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        // Any flag other than "2" or "3", null included, keeps the user agreement title.
        String title = "用户协议";
        if ("2".equals(flag)) {
            title = "结算条款";
        } else if ("3".equals(flag)) {
            title = "年卡中心";
        }
        Utils.toolBarUtil(toolbar, title, this);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }
}
