/*
 * Adds nothing; the base fields hold success, payload and message.
 */
package com.brasaro.user.event;

public class GoodsDetailDataEvent extends BmSimpleJsonDataEvent {
    //产品信息

}
