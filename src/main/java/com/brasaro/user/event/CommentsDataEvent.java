/*
 * Adds a comm_type tag. setSuccessCommType marks success and stores the tag but leaves data
 * unchanged.
 */
package com.brasaro.user.event;

public class CommentsDataEvent extends BmSimpleJsonDataEvent {

    //全部评论
    public String comm_type;

    public BmSimpleJsonDataEvent setSuccessCommType(String comm_type) {
        this.success = true;
        this.comm_type = comm_type;

        return this;
    }

}
