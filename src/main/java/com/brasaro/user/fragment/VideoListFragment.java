/*
 * Shows one category's videos in pages of 8, requested through VideoListDataModel.getVideoList
 * with the category_id argument. Replies come as VideoListDataEvent and are used only when the
 * event's level equals this fragment's category id. The first reply creates the adapter and later
 * replies append to its list. page is the next page to ask for and rises by one after each
 * matching reply, current_page is the page last requested by scrolling, and last_page is the page
 * count from the previous reply. Example: after the first reply page is 2 and last_page is, say,
 * 5, so scrolling to the end requests page 2, and loading stops once page passes 5.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.R;
import com.brasaro.user.adapter.VideoDataListAdapter;
import com.brasaro.user.datamodel.VideoListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.VideoListDataEvent;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoListFragment extends CubeFragment {

    public RecyclerView video_list_recyclerView;
    private HashMap<String, Object> data = new HashMap<>();
    private VideoDataListAdapter mAdapters = null;
    private ArrayList<JsonData> datas = null;
    /**
     * Next page to request; starts at 1 for the first load.
     */
    private int page = 1;
    private int lastVisibleItem = 0;
    /**
     * Page count from the previous reply, 1 before any reply arrives.
     */
    private int last_page = 1;
    private int current_page = 1;
    LinearLayoutManager layoutManager;
    /**
     * False until scrolling asks for more, so the first reply builds the adapter.
     */
    private boolean getMore = false;


    /**
     * Returns null because onCreateView below inflates the layout directly.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_videolist, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        video_list_recyclerView = (RecyclerView) view.findViewById(R.id.video_list_recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        video_list_recyclerView.setLayoutManager(layoutManager);
        video_list_recyclerView.setHasFixedSize(true);
        video_list_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Setting getMore before getDatas switches the handler to append mode. Copying
                // page into current_page makes this check fail until the reply has advanced page
                // again.
                if (lastVisibleItem == mAdapters.getItemCount() - 1 && current_page < page && page <= last_page && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    current_page = page;
                    getMore = true;
                    getDatas();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(VideoListDataEvent event) {

                // Sibling pages share this event type, so each one acts only on replies for its
                // own category.
                if (event.level.equals(category_id)) {

                    // Rows are read from the nested data.data array.
                    ArrayList<JsonData> objects_temp = event.data.optJson("data").optJson("data").toArrayList();
                    if (!getMore) {
                        mNewListItems = objects_temp;
                        // The list passed here is null; rows are set by setObjects below.
                        mAdapters = new VideoDataListAdapter(getActivity(), datas, R.layout.videoheaderxiew, R.layout.mainfooterview, null);
                        // hasMore is false when the reply's last_page equals the value kept from
                        // the previous reply.
                        if (last_page == event.data.optJson("data").optInt("last_page")) {
                            mAdapters.setHasMore(false);
                        } else {
                            mAdapters.setHasMore(true);
                        }
                        video_list_recyclerView.setAdapter(mAdapters);
                        mAdapters.setObjects(mNewListItems);
                    } else {
                        if (last_page == event.data.optJson("data").optInt("last_page")) {
                            mAdapters.setHasMore(false);
                        } else {
                            mAdapters.setHasMore(true);
                        }
                        int position = mAdapters.getItemCount();
                        // Appends into the list the adapter was given, at the index equal to its
                        // current item count.
                        mNewListItems.addAll(position, objects_temp);
                        mAdapters.notifyItemInserted(position);
                        mAdapters.notifyDataSetChanged();
                    }
                    // Advancing page here clears the scroll guard, since current_page is now below
                    // page again.
                    page++;
                    // Stored after the comparisons above, so those compare against the previous
                    // reply's value.
                    last_page = event.data.optJson("data").optInt("last_page");
                }
            }
        }).tryToRegisterIfNot();
        // Read before the first request, because getDatas and the event filter both use it.
        category_id = getArguments().getString("category_id");

        getDatas();
    }


    ArrayList<JsonData> mNewListItems;
    private String category_id;

    private void getDatas() {
        data.put("category_id", category_id);
        // Page size is sent as the string "8".
        data.put("perPage", "8");
        data.put("page", page);
        data.put("bamaso_id", 0);
        VideoListDataModel.getVideoList(category_id, data);
    }


}
