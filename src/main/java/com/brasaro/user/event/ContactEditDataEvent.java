/*
 * No members of its own; it exists as a separate event class.
 */
package com.brasaro.user.event;

public class ContactEditDataEvent extends BmSimpleJsonDataEvent {
    //编辑联系人信息
}
