package com.brasaro.user.event;

/**
 * use for simple data event
 */
public class VideoCategoryDataEvent extends BmSimpleJsonDataEvent {
}
