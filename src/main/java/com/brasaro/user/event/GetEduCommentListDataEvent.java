/*
 * Adds a level tag. setSuccessLevel sets success and level only, so data must be filled by another
 * setter.
 */
package com.brasaro.user.event;

public class GetEduCommentListDataEvent extends BmSimpleJsonDataEvent {
    //获取评论跟评论回复和评论的人

    public String level;

    public BmSimpleJsonDataEvent setSuccessLevel(String level) {
        this.success = true;
        this.level = level;
        return this;
    }
}
