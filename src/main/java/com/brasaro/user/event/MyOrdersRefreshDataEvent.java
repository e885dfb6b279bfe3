/*
 * Empty subclass of BmSimpleJsonDataEvent with its own type.
 */
package com.brasaro.user.event;

public class MyOrdersRefreshDataEvent extends BmSimpleJsonDataEvent {

     //刷新
}
