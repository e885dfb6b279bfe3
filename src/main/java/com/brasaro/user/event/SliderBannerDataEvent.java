package com.brasaro.user.event;

/**
 * No added members; it is distinguished by class only.
 */
public class SliderBannerDataEvent extends BmSimpleJsonDataEvent {

    //幻灯片首页
}
