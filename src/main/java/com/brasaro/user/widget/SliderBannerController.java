/*
 * Owns one adapter, bound to the banner in the constructor. play swaps in a new image list,
 * refreshes the adapter, sets the dot count and starts the banner.
 */
package com.brasaro.user.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import in.srain.cube.request.JsonData;
import in.srain.cube.views.banner.BannerAdapter;
import in.srain.cube.views.banner.SliderBanner;

/**
 * Plays a list of images ({"name": imageUrl} each) in a SliderBanner.
 */
public class SliderBannerController {

    private InnerAdapter mBannerAdapter = new InnerAdapter();
    private SliderBanner mSliderBanner;

    public SliderBannerController(SliderBanner sliderBanner) {
        mSliderBanner = sliderBanner;
        mSliderBanner.setAdapter(mBannerAdapter);
    }

    public void play(JsonData list) {
        mBannerAdapter.setData(list);
        mBannerAdapter.notifyDataSetChanged();
        // list must not be null, since its length sets the dots; an empty list gives no dots.
        mSliderBanner.setDotNum(list.length());
        mSliderBanner.beginPlay();
    }

    private class InnerAdapter extends BannerAdapter {

        private JsonData mDataList;

        public void setData(JsonData dataList) {
            this.mDataList = dataList;
        }

        @Override
        public int getCount() {
            // Returns 0 before the first play, so the banner has no pages.
            return null == mDataList ? 0 : mDataList.length();
        }

        @Override
        public int getPositionForIndicator(int position) {
            // The modulo maps any position onto an item: with three images, position 7 shows image
            // 1. With no data it answers 0.
            return (null == mDataList || mDataList.length() == 0) ? 0 : (position % mDataList.length());
        }

        @Override
        public View getView(LayoutInflater inflater, int position) {
            // Each call makes a new ImageView. The image is cropped to fill, loaded from the
            // item's name field, and the view keeps the item as its tag.
            JsonData item = mDataList.optJson(getPositionForIndicator(position));
            ImageView iv = new ImageView(inflater.getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(inflater.getContext()).load(item.optString("name")).into(iv);
            iv.setTag(item);
            return iv;
        }
    }
}
