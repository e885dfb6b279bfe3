/*
 * Shows a form for writing or editing a comment on an order or a good, with a three-way verdict,
 * three star ratings and free text. Everything arrives in the bundle extra: a non-empty "comment"
 * JSON string puts afterView into edit mode and prefills the form, while "type", "order_id",
 * "good_id", "name" and "price" pick the target and fill the header. btn_click gathers the form
 * into the shared data map and sends it through CommentsDataModel.getCommentsEdit with an action
 * name. It binds the reply handlers once; a reply with meta code "200" shows a dialog whose button
 * moves to the next screen and finishes the activities tracked by AddActivityUtil, and any other
 * reply re-enables the button.
 */
package com.brasaro.user.activity.good;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.activity.myinfo.MyOrdersActivity_;
import com.brasaro.user.datamodel.CommentsDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoCommentsAddDataEvent;
import com.brasaro.user.event.GoCommentsEditDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.util.Utils;

import in.srain.cube.request.JsonData;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_comment_edit)
public class CommentEditActivity extends ToolBarBaseActivity {

	@ViewById(R.id.order_name)
	public TextView order_name;
	
	@ViewById(R.id.order_price)
	public TextView price;
	
	@ViewById(R.id.good_comment)
	public TextView good_comment;
	
	@ViewById(R.id.mid_comment)
	public TextView mid_comment;
	
	@ViewById(R.id.bad_comment)
	public TextView bad_comment;
	
	@ViewById(R.id.good_ll)
	public LinearLayout good_ll;
	
	@ViewById(R.id.midd_ll)
	public LinearLayout midd_ll;
	
	@ViewById(R.id.bad_ll)
	public LinearLayout bad_ll;
	
	@ViewById(R.id.comment)
	public EditText comment;
	
	@ViewById(R.id.total_server_star)
	public RatingBar total_server_star;
	
	@ViewById(R.id.total_response_star)
	public RatingBar total_response_star;
	
	@ViewById(R.id.total_describ_star)
	public RatingBar total_describ_star;
	
	@ViewById(R.id.btn_next)
	public TextView btn_next;
	
	public ACache mCache;
	
	/**
	 * Read by afterView, btn_click and the success dialogs; the keys used are comment, order,
	 * name, price, type, order_id and good_id.
	 */
	@Extra
	Bundle bundle;
	/**
	 * 3 is good, 2 is middle and 1 is bad; the value is sent as commValue. It starts at 3 to match
	 * the option highlighted for a new comment; an edited one starts at its saved score.
	 */
	private int score = 3;
	/**
	 * Request parameters, kept across submits so earlier keys stay in the map; in edit mode
	 * afterView already stores order_id from the "order" JSON before btn_click adds the rest.
	 */
	HashMap<String,Object> data = new HashMap<String,Object>();
	/**
	 * Dialog text for a successful reply, overwritten on every submit and read later by the reply
	 * handlers.
	 */
	private String successMessage;
	/**
	 * Set on the first submit so the two reply handlers are bound only once for this activity.
	 */
	private boolean handlersBound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@AfterViews
	public void afterView(){
		// Registers this screen so AddActivityUtil.finishAll in the success dialog closes it too.
		AddActivityUtil.addActivity(this);
		Toolbar toolbar=(Toolbar)findViewById(R.id.comm_toolbar);
		setSupportActionBar(toolbar);
		Utils.toolBarUtil(toolbar, "评论", this);
        
        total_server_star.setOnRatingBarChangeListener(new RatingBarListener());
        total_response_star.setOnRatingBarChangeListener(new RatingBarListener());
        total_describ_star.setOnRatingBarChangeListener(new RatingBarListener());
        //初始化数据
        if(bundle.getString("comment") != null && !bundle.getString("comment").equals("")) {
        	JsonData comments = JsonData.create(bundle.getString("comment"));
        	JsonData order = JsonData.create(bundle.getString("order"));
        	if(!comments.optString("contents").equals("")) {
        		comment.setText(comments.optString("contents"));
        	}else { 
        		comment.setText(null);
        	}
        	// The saved score picks the highlighted verdict: "3" keeps the default score of 3, "2"
        	// sets 2, and any other value falls to 1 (bad).
        	if(comments.optString("score").equals("3")) {
        		this.goodComment();
        	}else if(comments.optString("score").equals("2")) {
        		score = 2;
        		this.midComment();
        	}else {
        		score = 1;
        		this.badComment();
        	}
        	data.put("order_id", order.optString("order_id"));
        	// Star values arrive as strings, for example "4.5", and are parsed to floats for the
        	// rating bars.
        	total_describ_star.setRating(Float.valueOf(comments.optString("description")));
    		total_server_star.setRating(Float.valueOf(comments.optString("service")));
    		total_response_star.setRating(Float.valueOf(comments.optString("response")));
    		order_name.setText(bundle.getString("name"));
    		price.setText(bundle.getString("price"));
        }else{
        	// New comment: empty text, with the good verdict highlighted to match the starting
        	// score.
        	comment.setText("");
        	this.goodComment();
			order_name.setText(bundle.getString("name"));
			price.setText(bundle.getString("price"));
        }
     
	}
	/**
	 * Highlights the good option in the main colour and greys the other two; midComment and
	 * badComment do the same for their own option, so after any call exactly one option is
	 * highlighted. These methods only recolour, and callers set score themselves.
	 */
	public void goodComment() {
		good_comment.setTextColor(getResources().getColor(R.color.maincolor));
		good_ll.setBackgroundColor(getResources().getColor(R.color.maincolor));
		mid_comment.setTextColor(getResources().getColor(R.color.font_333));
		midd_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
		bad_comment.setTextColor(getResources().getColor(R.color.font_333));
		bad_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
	}
	public void midComment() {
		good_comment.setTextColor(getResources().getColor(R.color.font_333));
		good_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
		mid_comment.setTextColor(getResources().getColor(R.color.maincolor));
		midd_ll.setBackgroundColor(getResources().getColor(R.color.maincolor));
		bad_comment.setTextColor(getResources().getColor(R.color.font_333));
		bad_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
	}
	public void badComment() {
		good_comment.setTextColor(getResources().getColor(R.color.font_333));
		good_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
		mid_comment.setTextColor(getResources().getColor(R.color.font_333));
		midd_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
		bad_comment.setTextColor(getResources().getColor(R.color.maincolor));
		bad_ll.setBackgroundColor(getResources().getColor(R.color.maincolor));
	}
	@Click({R.id.good_comment,R.id.mid_comment,R.id.bad_comment})
	public void click(View v) {
		switch(v.getId()) {
			case R.id.good_comment:
				score = 3;
				this.goodComment();
				break;
			case R.id.mid_comment:
				score = 2;
				this.midComment();
				break;
			// Any id other than good or mid counts as bad, so this branch covers bad_comment.
			default:
				score = 1;
				this.badComment();
				break;
		}
	}
	
	@Click(R.id.btn_next)
	public void btn_click() {
		// The button stays disabled while a send is pending; an empty comment or a refusal re-enables it.
		btn_next.setClickable(false); //防止连续点击
		
        // The token is read from the app cache at send time, not when the screen opens.
        mCache = ACache.get(getApplication());
		data.put("content", comment.getText());
		data.put("commValue", score);
		data.put("commService", total_server_star.getRating());
		data.put("commResponse", total_response_star.getRating());
		data.put("commDesponse", total_describ_star.getRating());
    	data.put("token", mCache.getAsString("token"));
    	// A type of "order_comment" targets the order by order_id; any other type targets the good
    	// by good_id. The same test also picks the action name and the screen opened after
    	// success.
    	if(bundle.getString("type").equals("order_comment")) {
    		data.put("order_id", bundle.getString("order_id"));
    	}else {
        	data.put("good_id", bundle.getString("good_id"));
    	}
    	
    	String message;
    	if(comment.getText().length() > 0) {
    		// Action name: "editComment" when editing an existing comment, otherwise "addComment"
    		// for an order and "reviewComment" for a good.
    		if(bundle.getString("comment") != null && !bundle.getString("comment").equals("")) {
    			message = "修改评论成功";
    			CommentsDataModel.getCommentsEdit("editComment",data);
    		}else {
    			message = "评论成功";
    			if(bundle.getString("type").equals("order_comment")) {
    				CommentsDataModel.getCommentsEdit("addComment",data);
    			}else {
    				CommentsDataModel.getCommentsEdit("reviewComment",data);
    			}
    			
    		}
    	}else {
    		// An empty comment sends nothing and sets an empty message; on a first submit the
    		// handlers below are still bound.
    		message = "";
    		btn_next.setClickable(true);
    		Toast.makeText(this, "请填写评价！", Toast.LENGTH_SHORT).show();
    	}
    	// The handlers below, bound on the first submit only, show the message chosen for this submit.
    	successMessage = message;
    	if (handlersBound) return;
    	handlersBound = true;
		//监听商品评论编辑返回的数据
		EventCenter.bindContainerAndHandler(this,
				new BmSimpleEventHandler() {
					public void onEvent(GoCommentsEditDataEvent dataevent) {
	            		// Only meta.code "200" counts as success; any other code re-enables the
	            		// button and shows meta.message from the reply as a toast.
	            		if(dataevent.data.optJson("meta").optString("code").equals("200")) {
	            			//弹出消息对话框
					        new AlertDialog.Builder(CommentEditActivity.this).setTitle("评论")
					        .setMessage(successMessage)
					        .setPositiveButton("确定", new DialogInterface.OnClickListener() { 
					        	@Override 
					            public void onClick(DialogInterface dialog, int whichButton) { 
					        		Intent intent=new Intent();
					        		if(bundle.getString("type").equals("order_comment")) {
					        			intent.setClass(CommentEditActivity.this,MyOrdersActivity_.class);
					        		}else { 
					        			intent.setClass(CommentEditActivity.this,GoodsDetailActivity_.class);
					        			intent.putExtra("good_id",bundle.getString("good_id"));
					        		}
					        		startActivity(intent);
					        		// Starts the next screen, then closes every activity tracked
					        		// by AddActivityUtil, this one included.
					        		AddActivityUtil.finishAll();
					            } 
					          }).show();
	            		}else {
	                		btn_next.setClickable(true);
	                		Toast.makeText(CommentEditActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
	                	}
		            }
		        }).tryToRegisterIfNot();
		//监听商品评论添加返回的数据
		EventCenter.bindContainerAndHandler(this,
				new BmSimpleEventHandler() {
					// Handles the add reply event the same way the edit handler handles its reply.
					public void onEvent(GoCommentsAddDataEvent dataevent) {
	            		if(dataevent.data.optJson("meta").optString("code").equals("200")) {
	            			 
					        new AlertDialog.Builder(CommentEditActivity.this).setTitle("评论")
					        .setMessage(successMessage)
					        .setPositiveButton("确定", new DialogInterface.OnClickListener() { 
					        	@Override 
					            public void onClick(DialogInterface dialog, int whichButton) { 
					        		Intent intent=new Intent();
					        		if(bundle.getString("type").equals("order_comment")) {
					        			intent.setClass(CommentEditActivity.this,MyOrdersActivity_.class);
					        		}else {
					        			intent.setClass(CommentEditActivity.this,GoodsDetailActivity_.class);
					        			intent.putExtra("good_id",bundle.getString("good_id"));
					        		}
					        		startActivity(intent);
					        		AddActivityUtil.finishAll();
					            } 
					          }).show();
	            		}else {
	                		btn_next.setClickable(true);
	                		Toast.makeText(CommentEditActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
	                	}
		            }
				}).tryToRegisterIfNot();
	}
	/**
	 * The callback is empty; the ratings are read with getRating only when the form is sent.
	 */
	private class RatingBarListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
		}

	}
}
