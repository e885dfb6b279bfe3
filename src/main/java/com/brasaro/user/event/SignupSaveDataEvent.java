package com.brasaro.user.event;

/**
 * Plain subclass reusing the base success and data setters.
 */
public class SignupSaveDataEvent extends BmSimpleJsonDataEvent {
    //提交预约信息
}
