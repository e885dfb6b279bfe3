/*
 * Carries a level tag. setSuccessLevel marks success and records it, leaving data unchanged.
 */
package com.brasaro.user.event;

public class GetEduInfoDataEvent extends BmSimpleJsonDataEvent {

    public String level;

    public BmSimpleJsonDataEvent setSuccessLevel(String level) {
        this.success = true;
        this.level = level;
        return this;
    }
    //收藏文章信息
}
