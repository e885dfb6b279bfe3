package com.brasaro.user.event;

/**
 * Empty marker type with no added fields or methods.
 */
public class RegistTelDataEvent extends BmSimpleJsonDataEvent {
    //手机号码注册+手机密码修改
}
