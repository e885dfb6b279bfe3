/*
 * No members of its own; it is distinguished purely by class.
 */
package com.brasaro.user.event;

public class GoCommentsEditDataEvent extends BmSimpleJsonDataEvent {
    //编辑课程信息
}
