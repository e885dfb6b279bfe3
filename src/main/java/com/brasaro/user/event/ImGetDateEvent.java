/*
 * Plain marker type with no added members.
 */
package com.brasaro.user.event;

public class ImGetDateEvent extends BmSimpleJsonDataEvent {
    //获取用户聊天信息
}
