/*
 * Adds no members and reuses the base setters.
 */
package com.brasaro.user.event;

public class MyinfoDataEvent extends BmSimpleJsonDataEvent {
    //修改个人头像后刷新
}
