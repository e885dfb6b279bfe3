/*
 * Adds nothing to BmSimpleJsonDataEvent; only its class sets it apart as an event type.
 */
package com.brasaro.user.event;

public class BuyFlowDataEvent extends BmSimpleJsonDataEvent {
}
