/*
 * No added members; it serves as a separate event type.
 */
package com.brasaro.user.event;

public class MyOrdersDetailDataEvent extends BmSimpleJsonDataEvent {

//根据ID获取订单详细信息
}
