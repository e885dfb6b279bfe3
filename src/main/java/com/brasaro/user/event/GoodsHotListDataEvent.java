/*
 * Empty subclass; subscribers pick it out by its class.
 */
package com.brasaro.user.event;

public class GoodsHotListDataEvent extends BmSimpleJsonDataEvent {

     //地图页面热门产品列表-热门！！！
}
