/*
 * Adds no members; it exists as a separate event type.
 */
package com.brasaro.user.event;

public class LevelCDataEvent extends BmSimpleJsonDataEvent {
}
