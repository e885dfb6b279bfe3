/*
 * Subclass of BmSimpleJsonDataEvent that adds no members of its own.
 */
package com.brasaro.user.event;

public class TeachDataEvent extends BmSimpleJsonDataEvent {

}
