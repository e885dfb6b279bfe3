/*
 * No added members; the base fields carry the whole result.
 */
package com.brasaro.user.event;

public class FindpassTelDataEvent extends BmSimpleJsonDataEvent {
    //手机号码找回密码
}
