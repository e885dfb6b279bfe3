/*
 * Runs a welcome slider: the constructor attaches an inner adapter to a SliderBanner, and
 * bannerplay stores the activity, gives the JSON list to the adapter, refreshes it and sets the
 * dot count. The adapter builds each page from a layout and picks its image from the item's "name"
 * field. Names other than "0" or "1" get the third image and a visible start button. Clicking that
 * button opens MainActivity_ from the stored activity and finishes it, so bannerplay must run
 * before any click.
 */
package com.brasaro.user.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.MainActivity_;
import in.srain.cube.util.LocalDisplay;

import in.srain.cube.request.JsonData;
import in.srain.cube.views.DotView;
import in.srain.cube.views.banner.BannerAdapter;
import in.srain.cube.views.banner.SliderBanner;

public class SliderWelcomeController {

    /**
     * Screen width scaled by 33/72; for example, a 720-pixel-wide screen gives 720 / 72 * 33 =
     * 330.
     */
    public static final int Height = (int) (LocalDisplay.SCREEN_WIDTH_PIXELS * 1.0f / 72.0f * 33);
    private InnerAdapter mBannerAdapter = new InnerAdapter();
    private SliderBanner mSliderBanner;
    private DotView mDotView;
    private Activity sbactivity;

    public SliderWelcomeController(SliderBanner sliderBanner) {

        // The dot indicator is looked up inside the banner's own view tree.
        mDotView = (DotView) sliderBanner.findViewById(R.id.slider_banner_indicator);
        mSliderBanner = sliderBanner;
        mSliderBanner.setAdapter(mBannerAdapter);

    }

    public void bannerplay(JsonData list,Activity activity) {
        sbactivity = activity;
        mBannerAdapter.setData(list);
        mBannerAdapter.notifyDataSetChanged();
        // The dot count follows the list's length rather than the adapter's count.
        mSliderBanner.setDotNum(list.length());
    }

    private class InnerAdapter extends BannerAdapter {

        private JsonData mDataList;

        public void setData(JsonData dataList) {
            this.mDataList = dataList;
        }

        // The welcome slider always shows three pages once data is set
        @Override
        public int getCount() {
            return null == mDataList ? 0 : 3;
        }

        public JsonData getItem(int position) {
            // Returns null until setData is called; otherwise the position is first wrapped by
            // getPositionForIndicator.
            return null == mDataList ? null : mDataList.optJson(getPositionForIndicator(position));
        }

        @Override
        public int getPositionForIndicator(int position) {
            // Wraps the position around the list, so with two items position 2 maps to 0; an empty
            // list always maps to 0.
            return (null == mDataList || mDataList.length() == 0) ? 0 : (position % mDataList.length());
        }

        @Override
        public View getView(LayoutInflater inflater, int position) {

            View view = inflater.inflate(R.layout.slideimagesview_item, null);
            JsonData item = getItem(position);

            ImageView iv = (ImageView) view.findViewById(R.id.banner_item_image);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            switch(item.optString("name")) {
                case "0":
                    iv.setImageResource(R.drawable.start1);
                    break;
                case "1":
                    iv.setImageResource(R.drawable.start2);
                    break;
                default:
                    // Last page shows the start button leading to the main screen
                    iv.setImageResource(R.drawable.start3);
                    TextView startButton = (TextView) view.findViewById(R.id.start_button);
                    startButton.setVisibility(View.VISIBLE);
                    startButton.setGravity(Gravity.CENTER);
                    startButton.setOnClickListener(mClickItemListener);
            }

            // Keeps the page's JSON item on the view as its tag.
            view.setTag(item);
            return view;
        }

    }

    private View.OnClickListener mClickItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(sbactivity , MainActivity_.class);
            sbactivity.startActivity(intent);
            sbactivity.finish();
        }
    };
}
