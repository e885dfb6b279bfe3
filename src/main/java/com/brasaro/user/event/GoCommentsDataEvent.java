/*
 * Empty event type; the base setters supply its content.
 */
package com.brasaro.user.event;

public class GoCommentsDataEvent extends BmSimpleJsonDataEvent {
    //评论信息
}
