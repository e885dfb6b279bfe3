/*
 * Shows the signup-success screen. Its next button opens MainActivity, and its share button opens
 * a share sheet built from the goods JSON passed in as an extra. The share object is created on
 * the first share click and reused after that.
 */
package com.brasaro.user.activity.buyflow;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brasaro.user.R;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.util.Utils;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_signup_success)
public class SignupSuccessActivity extends ToolBarBaseActivity {

	@Extra
	String goods;
	/**
	 * Parsed from the goods extra in afterView, before any click can reach initShare.
	 */
	private JsonData goods_fen;
	private OnekeyShare oks;

	@ViewById(R.id.comm_toolbar)
    protected Toolbar toolbar;

	private void initShare() {
		oks = Utils.shareContent(getBaseContext(), goods_fen);
	}

	/**
	 * The first call builds oks from goods_fen, and later calls show that same instance.
	 */
	private void showShare() {
		if (oks == null) {
			initShare();
		}
        oks.show(this);
	}

	@AfterViews
	public void afterView() {
		goods_fen = JsonData.create(goods);
		AddActivityUtil.addActivity(this);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "报名成功", this);
	}

	@Click({ R.id.btn_next, R.id.btn_share })
	public void nextClick(View view) {
		switch (view.getId()) {
		case R.id.btn_next:
			startActivity(new Intent(this, MainActivity_.class));
			break;
		// Every click other than btn_next, which means btn_share, opens the share sheet.
		default:
			showShare();
			break;
		}
	}

}
