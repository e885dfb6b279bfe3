/*
 * Marker type with no fields or methods of its own.
 */
package com.brasaro.user.event;

public class MyOrdersCancelNopayDataEvent extends BmSimpleJsonDataEvent {
       //取消并删除未支付订单
}
