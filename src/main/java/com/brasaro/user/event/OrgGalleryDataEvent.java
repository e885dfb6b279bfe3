package com.brasaro.user.event;

/**
 * Empty BmSimpleJsonDataEvent subclass serving as its own type.
 */
public class OrgGalleryDataEvent extends BmSimpleJsonDataEvent {

    //获取机构相册 详情和按钮展示
}
