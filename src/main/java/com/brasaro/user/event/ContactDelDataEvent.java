/*
 * Adds nothing; the base setters fill success, data or message.
 */
package com.brasaro.user.event;

public class ContactDelDataEvent extends BmSimpleJsonDataEvent {
    //删除联系人信息
}
