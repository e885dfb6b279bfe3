/*
 * Marker subclass inheriting every field and setter.
 */
package com.brasaro.user.event;

public class MyinfoNameRefreshDataEvent extends BmSimpleJsonDataEvent {
    //个人信息修改刷新
}
