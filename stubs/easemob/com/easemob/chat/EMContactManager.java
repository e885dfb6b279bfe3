// Stand-in for the EaseMob IM SDK's contact list (com.easemob.chat), which no registry here serves.
// There is no IM server: the signed-in user's friends are kept in memory, a user becoming one when
// a chat with them is opened.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

    private static final EMContactManager INSTANCE = new EMContactManager();

    private final Map<String, List<String>> contacts = new HashMap<String, List<String>>();

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    /** Adds a friend of the signed-in user; nothing when nobody is signed in. */
    public synchronized void addContact(String userName) {
        String me = EMChatManager.getInstance().getCurrentUser();
        if (me == null || userName == null) {
            return;
        }
        if (!contacts.containsKey(me)) {
            contacts.put(me, new ArrayList<String>());
        }
        if (!contacts.get(me).contains(userName)) {
            contacts.get(me).add(userName);
        }
    }

    /** The signed-in user's friends; empty when nobody is signed in. */
    public synchronized List<String> getContactUserNames() {
        List<String> mine = contacts.get(EMChatManager.getInstance().getCurrentUser());
        return mine == null ? new ArrayList<String>() : new ArrayList<String>(mine);
    }
}
