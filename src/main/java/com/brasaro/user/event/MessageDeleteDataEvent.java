/*
 * Plain subclass adding nothing to the base event.
 */
package com.brasaro.user.event;

public class MessageDeleteDataEvent extends BmSimpleJsonDataEvent {
    //删除MESSAGE
}
