/*
 * Inherits every field and setter unchanged; its class is its only distinguishing feature.
 */
package com.brasaro.user.event;

public class CardbagDataEvent extends BmSimpleJsonDataEvent {
    //卡券信息
}
