/*
 * Inherits every field and setter; only its class differs.
 */
package com.brasaro.user.event;

public class ImAddUserEvent extends BmSimpleJsonDataEvent {
    //添加用户反馈
}
