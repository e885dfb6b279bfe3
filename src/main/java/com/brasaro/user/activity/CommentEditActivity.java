/*
 * Shows the form for grading a purchased item and submits it as either a new comment or an edit of
 * an existing one. The "comment" string in the bundle extra picks the mode: when it is missing or
 * empty the form starts blank, and otherwise the JSON in "comment" and "order" fills it in.
 * afterView sets up the form, click() keeps the score field and the good/middle/bad highlighting
 * in step, and btn_click copies the form into the shared data map before calling
 * CommentsDataModel. btn_click also registers result-event handlers that show a dialog leading to
 * the item's detail screen on success, or a toast with the server's message on failure.
 */
package com.brasaro.user.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.CommentsDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoCommentsAddDataEvent;
import com.brasaro.user.event.GoCommentsEditDataEvent;
import com.brasaro.user.util.ACache;

import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.HashMap;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_comment_edit)
public class CommentEditActivity extends ToolBarBaseActivity implements PtrHandler {
    /**
     * Holds the keys "comment", "order", "name", "price" and "good_id". afterView and btn_click
     * call bundle.getString with no null check on the bundle, so every launch must supply this
     * extra.
     */
    @Extra
    Bundle bundle;
    @ViewById(R.id.total_server_star)
    public RatingBar total_server_star;
    @ViewById(R.id.comment)
    public TextView comment;
    @ViewById(R.id.midd_ll)
    public LinearLayout midd_ll;
    @ViewById(R.id.bad_ll)
    public LinearLayout bad_ll;
    @ViewById(R.id.good_ll)
    public LinearLayout good_ll;
    @ViewById(R.id.mid_comment)
    public TextView mid_comment;
    @ViewById(R.id.good_comment)
    public TextView good_comment;
    @ViewById(R.id.bad_comment)
    public TextView bad_comment;
    @ViewById(R.id.total_response_star)
    public RatingBar total_response_star;
    @ViewById(R.id.total_describ_star)
    public RatingBar total_describ_star;
    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    @ViewById(R.id.btn_next)
    public TextView btn_next;
    @ViewById(R.id.order_name)
    public TextView order_name;
    @ViewById(R.id.order_price)
    public TextView price;
    /**
     * Overall grade sent as "commValue": 3 good, 2 middle, 1 bad. It starts at 3 to match the good
     * option highlighted for a new comment; an edited comment starts at its own grade, and click()
     * changes it.
     */
    private int score = 3;
    public ACache mCache;
    /**
     * Request parameters sent by btn_click. "order_id" is put here only in edit mode, during
     * afterView. Each other key is written again on every submit, so a repeated tap sends the
     * form's current values.
     */
    HashMap<String, Object> data = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.gocomment_toolbar);
        toolbar.setTitle("评论");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // Each rating bar gets its own listener instance. The ratings are read directly from the
        // bars in btn_click, not through these listeners.
        total_server_star.setOnRatingBarChangeListener(new RatingBarListener());
        total_response_star.setOnRatingBarChangeListener(new RatingBarListener());
        total_describ_star.setOnRatingBarChangeListener(new RatingBarListener());
        // New-comment mode is chosen when "comment" is null or "". btn_click repeats this exact
        // test to choose the endpoint, so both tests must change together.
        if (bundle.getString("comment") == null || bundle.getString("comment").equals("")) {
            // Highlights "good" to match the score field's starting value of 3. The other two
            // options are drawn in the unselected colours.
            good_comment.setTextColor(getResources().getColor(R.color.maincolor));
            good_ll.setBackgroundColor(getResources().getColor(R.color.maincolor));
            mid_comment.setTextColor(getResources().getColor(R.color.font_333));
            midd_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
            bad_comment.setTextColor(getResources().getColor(R.color.font_333));
            bad_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
            order_name.setText(bundle.getString("name"));
            price.setText(bundle.getString("price"));
            Log.i("BUDDLE", bundle.toString());
        } else {
            // "comment" and "order" arrive as JSON text. "comment" supplies the contents, score
            // and three ratings, and "order" supplies only order_id.
            JsonData comment = JsonData.create(bundle.getString("comment"));
            JsonData order = JsonData.create(bundle.getString("order"));
            this.comment.setText(comment.optString("contents"));
            // Existing score "3" highlights good and "2" highlights middle. Any other value,
            // including a missing one, highlights bad. The score field follows the option shown.
            if (comment.optString("score").equals("3")) {
                good_comment.setTextColor(getResources().getColor(R.color.maincolor));
                good_ll.setBackgroundColor(getResources().getColor(R.color.maincolor));
                mid_comment.setTextColor(getResources().getColor(R.color.font_333));
                midd_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
                bad_comment.setTextColor(getResources().getColor(R.color.font_333));
                bad_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
            } else if (comment.optString("score").equals("2")) {
                score = 2;
                good_comment.setTextColor(getResources().getColor(R.color.font_333));
                good_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
                mid_comment.setTextColor(getResources().getColor(R.color.maincolor));
                midd_ll.setBackgroundColor(getResources().getColor(R.color.maincolor));
                bad_comment.setTextColor(getResources().getColor(R.color.font_333));
                bad_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
            } else {
                score = 1;
                good_comment.setTextColor(getResources().getColor(R.color.font_333));
                good_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
                mid_comment.setTextColor(getResources().getColor(R.color.font_333));
                midd_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
                bad_comment.setTextColor(getResources().getColor(R.color.maincolor));
                bad_ll.setBackgroundColor(getResources().getColor(R.color.maincolor));
            }
            // Only edit mode puts order_id into the request. A new comment is sent without it,
            // identified by good_id and the token.
            data.put("order_id", order.optString("order_id"));
            Log.i("order9999", data.get("order_id").toString());
            // Each rating must be stored as numeric text, since Float.valueOf throws
            // NumberFormatException on text it cannot parse. For example, "4" shows 4.0 stars.
            total_describ_star.setRating(Float.valueOf(comment.optString("description")));
            total_server_star.setRating(Float.valueOf(comment.optString("service")));
            total_response_star.setRating(Float.valueOf(comment.optString("response")));
            order_name.setText(bundle.getString("name"));
            price.setText(bundle.getString("price"));
        }
        // The activity acts as its own PtrHandler. Its checkCanDoRefresh below decides whether a
        // pull is allowed.
        swipe_container.setPtrHandler(this);

        // Builds the pull header: the text is drawn in maincolor with 15dp of top padding
        // converted to pixels. The header takes 3000 ms to close.
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        int color = getResources().getColor(R.color.maincolor);
        header.setTextColor(color);
        header.initWithString("brasaro");
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        // Registering the header as a UI handler lets it follow the frame's pull states, in
        // addition to being shown as the header view.
        swipe_container.addPtrUIHandler(header);
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoCommentsAddDataEvent event) {
                JsonData data = event.data.optJson("data");
            }
        }).tryToRegisterIfNot();

    }

    private class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromuser) {

        }
    }

    /**
     * Shares one handler for the three option labels. Each branch sets score to 3, 2 or 1 and
     * highlights only the chosen label and its row, with the same colours afterView uses.
     */
    @Click({R.id.good_comment, R.id.mid_comment, R.id.bad_comment})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.good_comment:
                score = 3;
                good_comment.setTextColor(getResources().getColor(R.color.maincolor));
                good_ll.setBackgroundColor(getResources().getColor(R.color.maincolor));
                mid_comment.setTextColor(getResources().getColor(R.color.font_333));
                midd_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
                bad_comment.setTextColor(getResources().getColor(R.color.font_333));
                bad_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
                break;
            case R.id.mid_comment:
                score = 2;
                good_comment.setTextColor(getResources().getColor(R.color.font_333));
                good_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
                mid_comment.setTextColor(getResources().getColor(R.color.maincolor));
                midd_ll.setBackgroundColor(getResources().getColor(R.color.maincolor));
                bad_comment.setTextColor(getResources().getColor(R.color.font_333));
                bad_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
                break;
            // Any id other than good or middle is treated as bad. Only the three ids listed in
            // @Click can reach this method, so default stands for bad_comment.
            default:
                score = 1;
                good_comment.setTextColor(getResources().getColor(R.color.font_333));
                good_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
                mid_comment.setTextColor(getResources().getColor(R.color.font_333));
                midd_ll.setBackgroundColor(getResources().getColor(R.color.bc_de));
                bad_comment.setTextColor(getResources().getColor(R.color.maincolor));
                bad_ll.setBackgroundColor(getResources().getColor(R.color.maincolor));
                break;
        }

    }

    /**
     * Collects the form into data and sends it, then registers the handlers that react to the
     * server's reply. The request is started before the handlers are registered.
     */
    @Click(R.id.btn_next)
    public void btn_click() {
        String successMessage = null;
        mCache = ACache.get(getApplication());
        // Stores the TextView's CharSequence as returned by getText, not a String copy.
        data.put("content", comment.getText());
        data.put("commValue", score);
        // Star values are the bars' float ratings, for example 3.5. The description bar's value is
        // sent under "commDesponse".
        data.put("commService", total_server_star.getRating());
        data.put("commResponse", total_response_star.getRating());
        data.put("commDesponse", total_describ_star.getRating());
        // The session token is read from the application-wide ACache under the key "token".
        data.put("token", mCache.getAsString("token"));
        data.put("good_id", bundle.getString("good_id"));

        // The same null-or-empty test as afterView: "reviewComment" creates a comment, while
        // "editComment" changes the one passed in. The success text is chosen to match the
        // endpoint.
        if (bundle.getString("comment") == null || bundle.getString("comment").equals("")) {
            successMessage = "评论成功";
            CommentsDataModel.getCommentsEdit("reviewComment", data);
        } else {
            successMessage = "修改评论成功";

            CommentsDataModel.getCommentsEdit("editComment", data);
        }
        // The anonymous handlers below read this local variable, so it is copied into a final one
        // that they can capture.
        final String finalS = successMessage;
        // Handles the edit-result event. A meta.code of exactly "200" counts as success, and any
        // other code shows meta.message.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoCommentsEditDataEvent dataevent) {
                final JsonData data = dataevent.data;
                JsonData meta = data.optJson("meta");
                if (meta.optString("code").equals("200")) {
                    // The dialog's confirm button starts GoodsDetailActivity_ with the same
                    // good_id that was submitted. This screen itself is not closed here.
                    new AlertDialog.Builder(CommentEditActivity.this)
                            .setTitle("评论")
                            .setMessage(finalS)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent();
                                    intent.setClass(CommentEditActivity.this, GoodsDetailActivity_.class);
                                    intent.putExtra("good_id", bundle.getString("good_id"));
                                    CommentEditActivity.this.startActivity(intent);

                                }
                            })
                            .show();


                } else {

                    Toast.makeText(CommentEditActivity.this,
                            data.optJson("meta").optString("message"),
                            Toast.LENGTH_SHORT).show();
                }
            }

        }).tryToRegisterIfNot();

        // Applies the same success and failure handling to the add-result event, so a reply of
        // either event type produces the dialog or the toast.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoCommentsAddDataEvent dataevent) {
                final JsonData data = dataevent.data;
                JsonData meta = data.optJson("meta");
                if (meta.optString("code").equals("200")) {
                    new AlertDialog.Builder(CommentEditActivity.this)
                            .setTitle("评论")
                            .setMessage(finalS)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent();
                                    intent.setClass(CommentEditActivity.this, GoodsDetailActivity_.class);
                                    intent.putExtra("good_id", bundle.getString("good_id"));
                                    CommentEditActivity.this.startActivity(intent);

                                }
                            })
                            .show();


                } else {

                    Toast.makeText(CommentEditActivity.this,
                            data.optJson("meta").optString("message"),
                            Toast.LENGTH_SHORT).show();
                }
            }

        }).tryToRegisterIfNot();
    }

    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
    }

    /**
     * Always returning false means the frame never lets a pull begin a refresh. The header is for
     * show, and onRefreshBegin is not reached through a pull.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

    }
}
