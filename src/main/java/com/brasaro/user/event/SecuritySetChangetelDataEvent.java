package com.brasaro.user.event;

/**
 * Empty subclass used purely as a separate event type.
 */
public class SecuritySetChangetelDataEvent extends BmSimpleJsonDataEvent {
    //手机号修改
}
