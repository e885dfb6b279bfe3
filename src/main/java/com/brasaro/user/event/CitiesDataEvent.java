/*
 * Plain BmSimpleJsonDataEvent subclass, used only for its separate event type.
 */
package com.brasaro.user.event;

public class CitiesDataEvent extends BmSimpleJsonDataEvent {
    //获取城市列表
}
