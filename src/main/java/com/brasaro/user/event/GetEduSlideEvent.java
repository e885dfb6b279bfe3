/*
 * Empty subclass; only its type distinguishes it from other results.
 */
package com.brasaro.user.event;

public class GetEduSlideEvent extends BmSimpleJsonDataEvent {
    //获取教育幻灯片
}
