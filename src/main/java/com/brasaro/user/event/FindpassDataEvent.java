/*
 * Inherits everything; distinguished only by class from other results.
 */
package com.brasaro.user.event;

public class FindpassDataEvent extends BmSimpleJsonDataEvent {
    //设置新的密码跟验证
}
