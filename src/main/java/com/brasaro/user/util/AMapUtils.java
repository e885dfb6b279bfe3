/*
 * Turns an AMap location fix into one line of text: null when there is no fix, the error code and
 * info when the error code is non-zero, and otherwise longitude, latitude and city.
 */
package com.brasaro.user.util;

import com.amap.api.location.AMapLocation;

public class AMapUtils {

    /** A location fix as readable text, or its error. */
    public static String getLocationStr(AMapLocation location) {
        if (location == null) {
            return null;
        }
        if (location.getErrorCode() != 0) {
            return "定位失败 " + location.getErrorCode() + ": " + location.getErrorInfo();
        }
        return "定位成功 " + location.getLongitude() + "," + location.getLatitude() + " " + location.getCity();
    }
}
