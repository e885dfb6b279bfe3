/*
 * Empty subclass, told apart from other events purely by class.
 */
package com.brasaro.user.event;

public class ImLoginEvent extends BmSimpleJsonDataEvent {
    //用户反馈登录
}
