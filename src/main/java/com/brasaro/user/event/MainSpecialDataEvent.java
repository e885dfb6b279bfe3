package com.brasaro.user.event;

/**
 * No added members; subscribers match it by class.
 */
public class MainSpecialDataEvent extends BmSimpleJsonDataEvent {

//首页推荐专题
}
