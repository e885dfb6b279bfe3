package com.brasaro.user.event;

/**
 * Empty event class whose type alone identifies the result.
 */
public class SignupSureDataEvent extends BmSimpleJsonDataEvent {
    //获取预约信息
}
