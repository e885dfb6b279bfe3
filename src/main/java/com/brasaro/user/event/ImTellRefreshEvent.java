/*
 * Empty event class; its type alone identifies it to subscribers.
 */
package com.brasaro.user.event;

public class ImTellRefreshEvent extends BmSimpleJsonDataEvent {
    //用户消息没读的通知
}
