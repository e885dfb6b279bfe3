/*
 * Adds nothing to the base event except a distinct type.
 */
package com.brasaro.user.event;

public class GoodsPlayTopListDataEvent extends BmSimpleJsonDataEvent {

    //玩点顶部
}
