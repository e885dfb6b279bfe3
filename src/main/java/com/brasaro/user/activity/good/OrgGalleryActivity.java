/*
 * Shows an organisation's photo album in a vertical container. Once the owner extra is injected it
 * requests the gallery. The OrgGalleryDataEvent handler bound in afterViews turns each returned
 * entry into an image followed by a centred caption, or adds a single hint line when the list is
 * empty.
 */
package com.brasaro.user.activity.good;

import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import in.srain.cube.util.LocalDisplay;
import com.brasaro.user.datamodel.OrgDetailDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.OrgGalleryDataEvent;
import com.brasaro.user.util.Utils;
import com.bumptech.glide.Glide;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_org_gallery)
public class OrgGalleryActivity extends ToolBarBaseActivity {
    @ViewById(R.id.org_gallery)
    public LinearLayout gallery;
    public Toast toast;
    @Extra
    String owner;

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.comm_toolbar);
        this.setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "机构相册", this);
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(OrgGalleryDataEvent dataevent) {
                // An empty result is recognised by its JSON text "[]" and shown as one hint line
                // instead of images.
                if (dataevent.data.optJson("data").toString().equals("[]")) {
                    TextView tip = new TextView(OrgGalleryActivity.this);
                    tip.setText("暂无机构相册");
                    tip.setTextSize(16);
                    gallery.addView(tip);
                } else {
                    JsonData details = dataevent.data.optJson("data");
                    // Each entry, in order, adds an image view and a caption view, so n entries
                    // add 2n children to the container.
                    for (int i = 0; i < details.length(); i++) {
                        JsonData data = details.optJson(i);
                        ImageView goods_img = new ImageView(OrgGalleryActivity.this);
                        // The image address is built from the entry's bamaso_id and filename. The
                        // load is sized to the full screen width and the height from
                        // Utils.getGoodsImgHeight(), and the default goods image is shown while
                        // loading and on error.
                        Glide.with(OrgGalleryActivity.this).load("http://cdn.example/resources/org/" + data.optString("bamaso_id") + "/album/" + data.optString("filename") + "/wm.jpg")
                                .placeholder(R.drawable.goods_default_img).error(R.drawable.goods_default_img)
                                .override(LocalDisplay.SCREEN_WIDTH_PIXELS, Utils.getGoodsImgHeight()).into(goods_img);
                        gallery.addView(goods_img);
                        TextView contentTv = new TextView(OrgGalleryActivity.this);
                        contentTv.setTextSize(16);
                        contentTv.setGravity(Gravity.CENTER);
                        contentTv.setText(data.optString("title"));
                        gallery.addView(contentTv);
                    }
                }
            }
        }).tryToRegisterIfNot();
    }

    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
        // Runs once owner is injected. The result arrives through the handler bound in afterViews.
        OrgDetailDataModel.getGallery(owner);
    }

}
