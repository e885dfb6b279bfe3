/*
 * Packs the five values of an on-demand video into a Bundle under fixed string keys, the form in
 * which LetvSimplePlayBoard.init takes its params.
 */
package com.brasaro.user.videoplayerutil;

import android.os.Bundle;

/**
 * Builds the parameters of a Letv on-demand video for the player.
 */
public class LetvParamsUtils {

    public static Bundle setVodParams(String uuid, String vuid, String checkCode, String payName, String userKey) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("vuid", vuid);
        bundle.putString("checkCode", checkCode);
        bundle.putString("payName", payName);
        bundle.putString("userKey", userKey);
        // Null arguments are stored as null under their keys, not left out.
        return bundle;
    }
}
