/*
 * Empty subclass of BmSimpleJsonDataEvent; its class alone marks a distinct event type.
 */
package com.brasaro.user.event;

public class AllCatsDataEvent extends BmSimpleJsonDataEvent {
    //获取分类列表
}
