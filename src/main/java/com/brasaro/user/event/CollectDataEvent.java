/*
 * Empty subclass; subscribers distinguish it from other results purely by class.
 */
package com.brasaro.user.event;

public class CollectDataEvent extends BmSimpleJsonDataEvent {

     //我的课程收藏列表重刷新
}
