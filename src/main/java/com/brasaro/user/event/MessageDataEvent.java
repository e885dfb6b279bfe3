/*
 * Inherits everything unchanged; only its class differs.
 */
package com.brasaro.user.event;

public class MessageDataEvent extends BmSimpleJsonDataEvent {
    //MESSAGE信息
}
