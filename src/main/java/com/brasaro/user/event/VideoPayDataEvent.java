package com.brasaro.user.event;

/**
 * use for simple data event
 */
public class VideoPayDataEvent extends BmSimpleJsonDataEvent {
}
