/*
 * Plain subclass; its class alone tells subscribers what arrived.
 */
package com.brasaro.user.event;

public class MyinfoBabyDataEvent extends BmSimpleJsonDataEvent {
    //修改孕期，宝宝性别
}
