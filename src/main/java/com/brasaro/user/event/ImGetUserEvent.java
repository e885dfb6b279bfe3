/*
 * Adds nothing; the base setters fill in its result.
 */
package com.brasaro.user.event;

public class ImGetUserEvent extends BmSimpleJsonDataEvent {
    //获取用户反馈
}
