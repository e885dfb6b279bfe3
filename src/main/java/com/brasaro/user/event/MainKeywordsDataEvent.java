package com.brasaro.user.event;

/**
 * Marker subclass with no members beyond the base fields.
 */
public class MainKeywordsDataEvent extends BmSimpleJsonDataEvent {

//关键字搜索
}
