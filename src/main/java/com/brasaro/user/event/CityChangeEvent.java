/*
 * Adds no members; it reuses the base success, data and message fields.
 */
package com.brasaro.user.event;

public class CityChangeEvent extends BmSimpleJsonDataEvent {
    //通知页面更新的Event,多处发起，多处接收
}
