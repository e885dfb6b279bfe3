/*
 * A distinct event type with no members beyond BmSimpleJsonDataEvent.
 */
package com.brasaro.user.event;

public class GCommentsDataEvent extends BmSimpleJsonDataEvent {
}
