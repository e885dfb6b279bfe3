/*
 * Inherits the base result fields; distinguished only by class.
 */
package com.brasaro.user.event;

public class MyOrdersCountDataEvent extends BmSimpleJsonDataEvent {

    //取订单数量信息

}
