/*
 * Empty BmSimpleJsonDataEvent subclass acting only as a distinct type.
 */
package com.brasaro.user.event;

public class DaShangOrderDataEvent extends BmSimpleJsonDataEvent {

     //打赏列表
}
