/*
 * Location result event. The AMapLocation overload sets success, clears data and stores the fix.
 * The failure override also nulls location, so a failed event never keeps a stale fix.
 */
package com.brasaro.user.event;

import com.amap.api.location.AMapLocation;

public class MLocationDataEvent extends BmSimpleJsonDataEvent {

    //Map定位
    public AMapLocation location = null;

    public MLocationDataEvent setSuccessData(AMapLocation location) {
        this.success = true;
        this.data = null;
        this.location = location;
        return this;
    }



    @Override
    public MLocationDataEvent setFailMessage(String message) {

        this.success = false;
        this.message = message;
        this.location = null;

        return this;
    }
}
