/*
 * Empty subclass of BmSimpleJsonDataEvent used as its own event type.
 */
package com.brasaro.user.event;

public class FeedbackDataEvent extends BmSimpleJsonDataEvent {
    //意见反馈
}
