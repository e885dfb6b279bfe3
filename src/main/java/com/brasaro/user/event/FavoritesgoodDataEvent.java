/*
 * Adds an isfav tag. setSuccessIsfav marks success and stores it without touching data.
 */
package com.brasaro.user.event;

public class FavoritesgoodDataEvent extends BmSimpleJsonDataEvent {

    //收藏喜欢
    public String isfav;

    public BmSimpleJsonDataEvent setSuccessIsfav(String isfav) {
        this.success = true;
        this.isfav = isfav;
        return this;
    }

}
