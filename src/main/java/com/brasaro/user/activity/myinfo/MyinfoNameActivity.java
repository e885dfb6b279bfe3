/*
 * Shows the current nickname in an editable field and, on submit, sends the new one with the
 * cached token. The handler bound in afterViews posts the same refresh event the baby-info screen
 * posts, then closes the screen, but only on a "200" reply.
 */
package com.brasaro.user.activity.myinfo;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.MyinfoDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyinfoNameDataEvent;
import com.brasaro.user.event.MyinfoNameRefreshDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myinfo_name)
public class MyinfoNameActivity extends ToolBarBaseActivity {
    @ViewById
    protected EditText nicknameTV;
    @Extra
    String nickname;
    @AfterViews
    public void afterViews(){
        Toolbar toolbar= (Toolbar) findViewById(R.id.myinfoname_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar,"修改昵称",this);
        EventCenter.bindContainerAndHandler(this,new BmSimpleEventHandler(){
            // A success posts the refresh event and closes the screen; a refusal shows the server's
            // message and the screen stays.
            public void onEvent(MyinfoNameDataEvent myinfoNameDataEvent){
                if (!myinfoNameDataEvent.data.optJson("meta").optString("code").equals("200")) {
                    Toast.makeText(MyinfoNameActivity.this, myinfoNameDataEvent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                EventCenter.getInstance().post(new MyinfoNameRefreshDataEvent().setSuccessData(null));
                finish();
            }
        }).tryToRegisterIfNot();
        // Prefills from the nickname extra so the user edits the current value.
        nicknameTV.setText(nickname);
    }
    @Click(R.id.myinfo_submit_name)
    public void nicknameClick(){
        String name=nicknameTV.getText().toString();
        // Only an exactly empty string is refused; a name made of spaces is sent as is.
        if(name.equals("")){
            Toast.makeText(this,"请输入昵称",Toast.LENGTH_SHORT).show();
        }else{
            // Read at click time from ACache under the key "token", the same key the baby-info
            // screen uses.
            String token= ACache.get(this).getAsString("token");
            MyinfoDataModel.getMyinfoName(token,name);
        }
    }
}
