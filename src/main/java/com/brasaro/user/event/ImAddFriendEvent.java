/*
 * Empty subclass of BmSimpleJsonDataEvent serving as its own type.
 */
package com.brasaro.user.event;

public class ImAddFriendEvent extends BmSimpleJsonDataEvent {
    //添加用户反馈
}
