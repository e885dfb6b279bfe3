/*
 * Sends user feedback text with a phone number and reports the server's answer. The submit click
 * passes both fields to FeedbackDataModel.getFeedback, and the reply arrives as a
 * FeedbackDataEvent at the handler registered in afterview. On meta code "200" the server message
 * is shown and MainActivity_ is started; otherwise only the message is shown.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.FeedbackDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.FeedbackDataEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends ToolBarBaseActivity {
	@ViewById(R.id.me_feedback_tel)
	public TextView tel;
	@ViewById(R.id.me_feedback_content)
	public TextView content;
	public Toast toast;
	@SuppressWarnings("static-access")
	@AfterViews
	public void afterview(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.feedback_toolbar);
		toolbar.setTitle("意见反馈");
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Registered in afterview so that replies to later submit clicks are caught; the server's
		// meta message is shown in both branches.
		EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
			public void onEvent(FeedbackDataEvent feedbackdataevent){
				if(feedbackdataevent.data.optJson("meta").optString("code").equals("200")){
					Toast.makeText(FeedbackActivity.this, feedbackdataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(FeedbackActivity.this, MainActivity_.class);
					// This activity is not finished here; the main screen starts on top of it.
					startActivity(intent);
				}else{
					Toast.makeText(FeedbackActivity.this, feedbackdataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
				}
			}
		}).tryToRegisterIfNot();
	}
	/**
	 * 提交反馈
	*/
	@Click(R.id.me_feedback_ok_btn)
	public void me_list_click(){  
		// Both values are read as plain strings at click time and passed straight to the model.
		String con = content.getText().toString();
		String Tel = tel.getText().toString();
		FeedbackDataModel.getFeedback(con,Tel);
	}
	
	
}
