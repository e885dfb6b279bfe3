// Stand-in for the Letv cloud player (com.letv.universal.iplay.ISplayer), which no registry here
// serves: keeps the parameters and the state it is given and plays nothing. Each player gets its
// own id.
package com.letv.universal.iplay;

import android.os.Bundle;

public class ISplayer {

    private static int lastPlayerId;

    private final int playerId;
    private Bundle parameter;
    private String state = "idle";

    public ISplayer() {
        synchronized (ISplayer.class) {
            playerId = ++lastPlayerId;
        }
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setParameter(int playerId, Bundle parameter) {
        if (playerId == this.playerId) {
            this.parameter = parameter;
            state = "initialized";
        }
    }

    public void prepareAsync() {
        state = "prepared";
    }

    public void stop() {
        state = "stopped";
    }

    public void reset() {
        parameter = null;
        state = "idle";
    }
}
