/*
 * Holds one player and one skin. init must come first; the lifecycle methods then prepare, stop
 * and tear down the player, and each does nothing once the player is null.
 */
package com.brasaro.user.videoplayerutil;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.letv.skin.v4.V4PlaySkin;
import com.letv.universal.iplay.ISplayer;

/**
 * Joins a Letv player to its skin: init creates the player with the video's parameters and
 * prepares it; the activity's lifecycle stops and releases it.
 */
public class LetvSimplePlayBoard {

    private ISplayer player;
    private V4PlaySkin skin;

    public void init(Activity activity, Bundle params, V4PlaySkin skin) {
        this.skin = skin;
        player = new ISplayer();
        // The player receives the parameters under its own id, so params must be complete before
        // init, for example as built by LetvParamsUtils.setVodParams.
        player.setParameter(player.getPlayerId(), params);
        player.prepareAsync();
    }

    /**
     * Returns null before init and after onDestroy.
     */
    public ISplayer getPlayer() {
        return player;
    }

    public void onResume() {
        if (player != null) {
            // Prepares again on resume because onPause stopped the player.
            player.prepareAsync();
        }
    }

    public void onPause() {
        if (player != null) {
            player.stop();
        }
    }

    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.reset();
            // Clearing the field makes any later onResume or onPause do nothing.
            player = null;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (skin != null) {
            skin.requestLayout();
        }
    }
}
