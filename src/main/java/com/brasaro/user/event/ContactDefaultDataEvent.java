/*
 * Empty subclass whose type is what tells subscribers which result arrived.
 */
package com.brasaro.user.event;

public class ContactDefaultDataEvent extends BmSimpleJsonDataEvent {
    //设为默认联系人信息
}
