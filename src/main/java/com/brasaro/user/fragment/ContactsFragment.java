/*
 * Fragment that lists the IM contacts by nickname. On view creation it builds a string adapter and
 * binds an ImGetUserEvent handler. It then asks ImGetUserList for the profiles of all
 * EMContactManager contact user names, joined with commas. The handler keeps the returned users
 * and refills the adapter in the same order, so a tapped row opens ChatActivity with that user's
 * bamaso_id and nickname. The list reloads each time the fragment is shown again.
 */
package com.brasaro.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brasaro.user.datamodel.ImGetUserList;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.ImGetUserEvent;
import com.brasaro.user.R;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;

/**
 * The contacts tab of MessageFragment: the IM friends by their nicknames; a tap opens the chat.
 */
public class ContactsFragment extends CubeFragment {

    public ListView contacts_list;
    private ArrayList<JsonData> users = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null because onCreateView below inflates the layout instead of cube's
        // createView.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contacts_list = (ListView) view.findViewById(R.id.contacts_list);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        contacts_list.setAdapter(mAdapter);
        contacts_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The handler fills users and the adapter in the same order, so one position
                // indexes both.
                intent.putExtra("userId", users.get(position).optString("bamaso_id"));
                intent.putExtra("name_nicheng", users.get(position).optString("nickname"));
                startActivity(intent);
            }
        });
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(ImGetUserEvent event) {
                // The whole list is replaced rather than appended to, and clearing the adapter
                // first means only the nicknames from the latest answer remain.
                users = event.data.optJson("data").toArrayList();
                mAdapter.clear();
                for (JsonData user : users) {
                    mAdapter.add(user.optString("nickname"));
                }
            }
        }).tryToRegisterIfNot();
        // The first load is requested after the handler is registered, so its answer is handled.
        getDatas();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again, for example when the user switches back to this tab, requests a
        // fresh list so that newly added friends appear.
        if (!hidden) {
            getDatas();
        }
    }

    private void getDatas() {
        // For example, contacts a and b give the text "a,b"; with no contacts the text is empty.
        ImGetUserList.getUserList(TextUtils.join(",", EMContactManager.getInstance().getContactUserNames()));
    }
}
