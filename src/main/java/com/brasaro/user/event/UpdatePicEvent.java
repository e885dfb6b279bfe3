/*
 * Subclass of BmSimpleJsonDataEvent that adds no fields or methods.
 */
package com.brasaro.user.event;

public class UpdatePicEvent extends BmSimpleJsonDataEvent {
}
