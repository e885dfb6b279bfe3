package com.brasaro.user.event;

public class DelCollectDataEvent extends BmSimpleJsonDataEvent {

    //取消收藏
    public String delwhat;

    /**
     * This has the same name as the CommentsDataEvent setter but fills delwhat. data stays
     * unchanged.
     */
    public BmSimpleJsonDataEvent setSuccessCommType(String delwhat) {
        this.success = true;
        this.delwhat = delwhat;
        return this;
    }
}
