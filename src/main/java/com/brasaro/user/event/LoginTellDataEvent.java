/*
 * Plain subclass whose class alone sets it apart from other results.
 */
package com.brasaro.user.event;

public class LoginTellDataEvent extends BmSimpleJsonDataEvent {

    //手机验证码修改密码
}
