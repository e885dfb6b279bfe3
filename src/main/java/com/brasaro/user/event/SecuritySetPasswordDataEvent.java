package com.brasaro.user.event;

/**
 * Adds nothing to BmSimpleJsonDataEvent except its type.
 */
public class SecuritySetPasswordDataEvent extends BmSimpleJsonDataEvent {
    //修改密码
}
