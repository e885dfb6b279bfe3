/*
 * Plain subclass of BmSimpleJsonDataEvent, used for its distinct type.
 */
package com.brasaro.user.event;

public class GoodDataEvent extends BmSimpleJsonDataEvent {

      //我的课程喜欢列表
}
