/*
 * Inherits all base fields and setters without change.
 */
package com.brasaro.user.event;

public class LoginDataEvent extends BmSimpleJsonDataEvent {

    //登录
}
