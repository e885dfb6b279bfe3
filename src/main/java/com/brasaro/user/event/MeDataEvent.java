/*
 * Empty BmSimpleJsonDataEvent subclass used as a distinct type.
 */
package com.brasaro.user.event;

public class MeDataEvent extends BmSimpleJsonDataEvent {

    //更新我的数据
}
