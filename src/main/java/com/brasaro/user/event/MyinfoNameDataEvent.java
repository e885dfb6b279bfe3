/*
 * Empty event type distinguished purely by class.
 */
package com.brasaro.user.event;

public class MyinfoNameDataEvent extends BmSimpleJsonDataEvent {
    //修改个人信息操作
}
