package com.brasaro.user.event;

/**
 * No members of its own beyond the base event fields.
 */
public class SecuritySetChangepassDataEvent extends BmSimpleJsonDataEvent {
    //提交修改后的密码
}
