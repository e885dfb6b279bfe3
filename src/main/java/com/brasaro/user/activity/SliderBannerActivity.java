/*
 * Shows the guide pages full-screen: it sizes sliderBanner to the screen's pixel dimensions and
 * hands SliderWelcomeController a fixed list of three entries.
 */
package com.brasaro.user.activity;

import android.widget.LinearLayout;

import com.brasaro.user.R;
import in.srain.cube.util.LocalDisplay;
import com.brasaro.user.widget.SliderWelcomeController;

import in.srain.cube.request.JsonData;
import in.srain.cube.views.banner.SliderBanner;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.slideimagesview)
public class SliderBannerActivity extends ToolBarBaseActivity {

    @ViewById
    protected SliderBanner sliderBanner;

    @AfterViews
    public void afterview() {
        setSwipeBackEnable(false);

        LinearLayout.LayoutParams lyp =
                new LinearLayout.LayoutParams(LocalDisplay.SCREEN_WIDTH_PIXELS,
                        LocalDisplay.SCREEN_HEIGHT_PIXELS);
        sliderBanner.setLayoutParams(lyp);

        // The single-quoted JSON yields a res array of three objects whose names are "0", "1" and
        // "2"; only that array is passed on.
        JsonData jsondata =
                JsonData.create("{'res':[{'name':'0'},{'name':'1'},{'name':'2'}]}");

        SliderWelcomeController sliderWelcomeController =
                new SliderWelcomeController(sliderBanner);
        sliderWelcomeController.bannerplay(jsondata.optJson("res"), this);

    }

}
