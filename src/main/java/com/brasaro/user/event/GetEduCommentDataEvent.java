/*
 * Plain BmSimpleJsonDataEvent subclass with no members of its own.
 */
package com.brasaro.user.event;

public class GetEduCommentDataEvent extends BmSimpleJsonDataEvent {
//提交评论结果
}
