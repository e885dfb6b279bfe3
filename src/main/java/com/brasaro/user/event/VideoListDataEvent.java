/*
 * Adds a level string; setSuccessLevel sets success, stores level and returns this for chaining.
 */
package com.brasaro.user.event;

/**
 * use for simple data event
 */
public class VideoListDataEvent extends BmSimpleJsonDataEvent {
    public String level;

    public BmSimpleJsonDataEvent setSuccessLevel(String level) {
        this.success = true;
        this.level = level;
        return this;
    }
}
