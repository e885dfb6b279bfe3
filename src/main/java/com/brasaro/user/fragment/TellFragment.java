/*
 * Fragment that lists the signed-in user's messages in a RecyclerView. On view creation it binds
 * one handler for two events. For MessageDataEvent it fills the adapter or shows the server's
 * message. For MessageDeleteDataEvent it asks for the list again. It then requests the messages
 * with the token stored in ACache.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.adapter.MessageAdapter;
import com.brasaro.user.datamodel.MessageDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MessageDataEvent;
import com.brasaro.user.event.MessageDeleteDataEvent;
import com.brasaro.user.util.ACache;

import in.srain.cube.app.CubeFragment;

/**
 * The messages tab of MessageFragment: the signed-in user's messages; swiping a row left shows
 * its delete button, and the list reloads after a delete.
 */
public class TellFragment extends CubeFragment {

    public RecyclerView tell_recyclerView;
    private MessageAdapter mAdapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null because onCreateView below inflates the layout instead.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tell, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tell_recyclerView = (RecyclerView) view.findViewById(R.id.tell_recyclerView);
        tell_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // No messages are given at creation; setObjects supplies them when the first answer
        // arrives.
        mAdapter = new MessageAdapter(getActivity(), null, MessageAdapter.LAYOUT_HEADER_DEFAULT, MessageAdapter.LAYOUT_FOOTER_DEFAULT);
        tell_recyclerView.setAdapter(mAdapter);
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MessageDataEvent event) {
                // Only code 200 replaces the adapter's list with the data array; any other code
                // keeps the current list and toasts the meta message.
                if (event.data.optJson("meta").optString("code").equals("200")) {
                    mAdapter.setObjects(event.data.optJson("data").toArrayList());
                } else {
                    Toast.makeText(getActivity(), event.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                }
            }

            public void onEvent(MessageDeleteDataEvent event) {
                // A delete reloads the whole list from the server rather than removing a single
                // row on the device.
                getDatas();
            }
        }).tryToRegisterIfNot();
        getDatas();
    }

    private void getDatas() {
        // The token is read from disk on every load; if none is stored, null is passed on.
        MessageDataModel.getMessage(ACache.get(getActivity()).getAsString("token"));
    }
}
