/*
 * Empty subclass of BmSimpleJsonDataEvent; its class is its only distinguishing trait.
 */
package com.brasaro.user.event;

public class LevelADataEvent extends BmSimpleJsonDataEvent {
}
