// Stand-in for the EaseMob IM SDK's EMGroupManager (com.easemob.chat), which no registry here
// serves: there are no IM groups to load.
package com.easemob.chat;

public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void loadAllGroups() {
    }
}
