/*
 * Shows an organization's photo album as a vertical stack of images with captions. The album
 * request for owner is sent once extras are injected. The OrgGalleryDataEvent handler registered
 * in afterViews turns the response into views. An empty album yields a single tip line instead.
 */
package com.brasaro.user.activity;

import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.OrgDetailDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.OrgGalleryDataEvent;
import com.brasaro.user.util.Utils;
import com.squareup.picasso.Picasso;

import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_org_gallery)
public class OrgGalleryActivity extends ToolBarBaseActivity {
    /**
     * Organization id sent to the gallery request, supplied under "owner" by the detail screen.
     */
    @Extra
    String owner;

    @ViewById(R.id.org_gallery)
    public LinearLayout gallery;

    public Toast toast;

    @AfterViews
    public void afterViews() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.gallery_toolbar);
        mToolbar.setTitle("机构相册");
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
            public void onEvent(OrgGalleryDataEvent dataevent) {
                // An empty album is detected by comparing the serialized "data" to "[]", and one
                // tip TextView is added in place of images.
                if (dataevent.data.optJson("data").toString().equals("[]")) {
                    TextView tip = new TextView(OrgGalleryActivity.this);
                    tip.setText("暂无机构相册");
                    tip.setTextSize(16);
                    gallery.addView(tip);
                } else {
                    JsonData details = dataevent.data.optJson("data");
                    // Each entry adds two views in order, its image and then its centered title,
                    // so the layout alternates image, caption, image, caption.
                    for (int i = 0; i < details.length(); i++) {
                        JsonData data = details.optJson(i);
                        ImageView goods_img = new ImageView(OrgGalleryActivity.this);
                        // The URL is built from the entry's bamaso_id and filename. The default
                        // goods image is shown while loading and on failure, and the bitmap is
                        // resized to the full screen width by Utils.getGoodsImgHeight().
                        Picasso.with(OrgGalleryActivity.this).load("http://source.example/resources/org/" + data.optString("bamaso_id") + "/album/" + data.optString("filename") + "/wm.jpg")
                                .placeholder(R.drawable.goods_default_img)
                                .error(R.drawable.goods_default_img)
                                .resize(LocalDisplay.SCREEN_WIDTH_PIXELS, Utils.getGoodsImgHeight())
                                .into(goods_img);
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
        // The answer arrives as the OrgGalleryDataEvent handled in afterViews.
        OrgDetailDataModel.getGallery(owner);
    }
}
