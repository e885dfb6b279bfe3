/*
 * Adds a level tag. setSuccessLevel marks success and sets the tag but leaves data alone.
 */
package com.brasaro.user.event;

public class GetEduClassifyDataEvent extends BmSimpleJsonDataEvent {
    //获取分类列表

    public String level;

    public BmSimpleJsonDataEvent setSuccessLevel(String level) {
        this.success = true;
        this.level = level;
        return this;
    }
}
