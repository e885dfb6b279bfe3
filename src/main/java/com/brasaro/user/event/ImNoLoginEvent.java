/*
 * No fields or methods of its own beyond the base event.
 */
package com.brasaro.user.event;

public class ImNoLoginEvent extends BmSimpleJsonDataEvent {
//无后台修改时的通知
}
