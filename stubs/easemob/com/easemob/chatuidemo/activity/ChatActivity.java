// Stand-in for the EaseMob chat UI demo's ChatActivity (com.easemob.chatuidemo.activity), which no
// registry here serves: a plain screen naming the user (extra "userId") it was opened to chat
// with, who becomes a friend of the signed-in user. There is no IM service to send messages through.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setGravity(Gravity.CENTER);
        name.setTextSize(18);
        name.setText(getIntent().getStringExtra("userId"));
        EMContactManager.getInstance().addContact(getIntent().getStringExtra("userId"));
        setContentView(name);
    }
}
