package com.brasaro.user.event;

/**
 * Inherits everything; its class is its only distinction.
 */
public class SearchZoneDataEvent extends BmSimpleJsonDataEvent {
//区域查询
//获取区域
}
