/*
 * Marker subclass of BmSimpleJsonDataEvent with an independent type.
 */
package com.brasaro.user.event;

public class ImOutLoginEvent extends BmSimpleJsonDataEvent {
    //用户反馈退出
}
