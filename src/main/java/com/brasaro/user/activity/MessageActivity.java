/*
 * Shows the user's messages in a swipeable list backed by `MessageDataModel`. Every request uses
 * the token read from `ACache`. A `MessageDataEvent` reply replaces the whole list. Swiping a row
 * reveals a delete action that calls `getMessagedel`, and the resulting `MessageDeleteDataEvent`
 * triggers a full reload. The refresh button reloads the list as well.
 */
package com.brasaro.user.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.adapter.MessAdapter;
import com.brasaro.user.datamodel.MessageDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MessageDataEvent;
import com.brasaro.user.event.MessageDeleteDataEvent;
import com.brasaro.user.util.ACache;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.messageheaderview)
public class MessageActivity extends ToolBarBaseActivity {

    @ViewById(R.id.activity_message_list)
    public SwipeMenuListView activity_message_list;
    /**
     * Holds the rows from the last successful load; swipe positions index into this list.
     */
    private ArrayList<JsonData> mListItems;


    private MessAdapter messAdapter;
    private String token;
    public Toast toast;

    @AfterViews
    public void afterViews() {
        // The cached "token" is read once here and reused for loading, deleting and refreshing.
        token = ACache.get(getApplication()).getAsString("token");
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.message_toolbar);
        toolbar.setTitle("消息");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.im_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The adapter is built before any data arrives; it receives the real list later through
        // `setObjects` in the `MessageDataEvent` handler.
        messAdapter = new MessAdapter(this, mListItems);
        activity_message_list.setAdapter(messAdapter);

        // Every row gets one swipe item, a red delete button 90 dp wide, so menu index 0 always
        // means delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                //删除
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        activity_message_list.setMenuCreator(creator);
        activity_message_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // `position` matches `mListItems` because the adapter and this field are always
                // set together at the load handler. The message is deleted by its `bamaso_id`.
                JsonData item = mListItems.get(position);
                switch (index) {

                    case 0:
                        //删除消息
                        MessageDataModel.getMessagedel(token
                                , item.optString("bamaso_id"));
                        break;
                }
                return false;
            }
        });

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {

            public void onEvent(MessageDeleteDataEvent event) {
                // After a delete, the list is fetched again instead of removing the row locally,
                // so the display follows the server.
                MessageDataModel.getMessage(token);
            }

        }).tryToRegisterIfNot();

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {

            public void onEvent(MessageDataEvent event) {
                // A meta code of "200" replaces the list with the `data` array; any other code
                // shows the server's message and leaves the current list in place.
                if (event.data.optJson("meta").optString("code").equals("200")) {
                    mListItems = event.data.optJson("data").toArrayList();
                    messAdapter.setObjects(mListItems);
                    messAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(MessageActivity.this, event.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                }

            }

        }).tryToRegisterIfNot();
        data();

    }

    private void data() {
        MessageDataModel.getMessage(token);

    }

    /**
     * The "refresh succeeded" toast appears right away, before the reload request answers.
     */
    @Click(R.id.supermarket_click)
    public void nextClick(View v) {
        data();
        Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * dp转px
     *
     * @param dp
     * @return
     */
    private int dp2px(int dp) {
        // Converts using the screen density and truncates. For example, 90 dp at density 2.0 gives
        // 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

}
