package com.brasaro.user.event;

public class DelCollectDataEvent extends BmSimpleJsonDataEvent {

    //取消收藏
    public String delwhat;

    /**
     * This fills delwhat. data stays unchanged.
     */
    public BmSimpleJsonDataEvent setSuccessDelwhat(String delwhat) {
        this.success = true;
        this.delwhat = delwhat;
        return this;
    }
}
