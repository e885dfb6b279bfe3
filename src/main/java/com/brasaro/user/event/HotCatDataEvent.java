/*
 * No members of its own; it is distinguished by class only.
 */
package com.brasaro.user.event;

public class HotCatDataEvent extends BmSimpleJsonDataEvent {

    //热门标签第一页
}
