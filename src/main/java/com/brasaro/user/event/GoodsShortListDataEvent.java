/*
 * Empty subclass; its type is what subscribers match on.
 */
package com.brasaro.user.event;

public class GoodsShortListDataEvent extends BmSimpleJsonDataEvent {

    //短期产品列表
}
