/*
 * Posted by VideoListDataModel.myvideolist; it adds nothing to the base event.
 */
package com.brasaro.user.event;

public class MyVideoListDataEvent extends BmSimpleJsonDataEvent {

    //我的视频列表
}
