/*
 * Plain subclass with no fields or methods of its own.
 */
package com.brasaro.user.event;

public class GoodsMapListDataEvent extends BmSimpleJsonDataEvent {

     //地图页面列表
}
