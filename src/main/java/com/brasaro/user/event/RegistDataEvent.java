package com.brasaro.user.event;

/**
 * Plain subclass told apart from others by class alone.
 */
public class RegistDataEvent extends BmSimpleJsonDataEvent {

    //邮箱注册密码获取及修改
}
