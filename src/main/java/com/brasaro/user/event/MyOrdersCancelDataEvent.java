/*
 * Empty subclass; its class identifies this kind of result.
 */
package com.brasaro.user.event;

public class MyOrdersCancelDataEvent extends BmSimpleJsonDataEvent {
    //取消订单
}
