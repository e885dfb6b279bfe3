/*
 * Inherits all behaviour; its class alone identifies this kind of result.
 */
package com.brasaro.user.event;

public class ContactDataEvent extends BmSimpleJsonDataEvent {
    //联系人列表信息
}
