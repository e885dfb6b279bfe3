/*
 * Shows a list of articles for one level (argument "a") and header flag (argument "isEduHeader"),
 * loading pages through SchoolModel.getedu_classify. Replies arrive as GetEduClassifyDataEvent and
 * are used only when both the level and the header flag match this fragment's. The first reply
 * builds a new EduListAdapter around its rows, and later replies append to the objects list.
 * Loading more follows the same cursor pairing as the orders list, and tapping a row opens the
 * detail screen for that article.
 */
package com.brasaro.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.R;
import com.brasaro.user.activity.art.EduDetailActivity_;
import com.brasaro.user.adapter.EduListAdapter;
import com.brasaro.user.datamodel.SchoolModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GetEduClassifyDataEvent;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecyclerViewListFragment extends CubeFragment implements EduListAdapter.OnItemClickLitener {

    protected RecyclerView mRecyclerView;
    EduListAdapter eduListAdapter;

    List<JsonData> objects = new ArrayList<>();
    private String TAG = "RecyclerViewFragment";
    String level = "1";
    private int next_cursor = 1;
    private int current_cursor = 1;
    private boolean has_more = true;
    private boolean getMore = true;
    private int lastVisibleItem = 0;
    private HashMap<String, Object> data = new HashMap<>();
    LinearLayoutManager layoutManager;
    boolean isEduHeader;

    /**
     * Returns null because onCreateView below is overridden to inflate the layout directly.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passing false attaches nothing; the container supplies only layout parameters.
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The level is both the request parameter and the key that the event handler filters on.
        level = getArguments().getString("a");
        isEduHeader = getArguments().getBoolean("isEduHeader");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GetEduClassifyDataEvent event) {

                // Several instances can share this event type, and this check keeps each one to
                // its own level and header flag.
                if (event.level.equals(level) && event.isHeader == isEduHeader) {
                    // The cursor arrives under "next" and the rows under "lists".
                    next_cursor = event.data.optJson("data").optInt("next");
                    has_more = event.data.optJson("data").optBoolean("has_more");
                    List<JsonData> objects_temp = event.data.optJson("data").optJson("lists").toArrayList();
                    if (getMore) {
                        eduListAdapter.setHasMore(has_more);
                        int position = eduListAdapter.getItemCount();
                        // New rows are inserted at the index equal to the adapter's current item
                        // count.
                        objects.addAll(position, objects_temp);
                        eduListAdapter.notifyItemInserted(position);
                        eduListAdapter.notifyDataSetChanged();
                    } else {
                        // In replace mode the list reference and the adapter are both new, and the
                        // adapter is attached to the view here.
                        objects = objects_temp;
                        eduListAdapter = new EduListAdapter(getActivity(), objects, RecyclerViewListFragment.this);
                        eduListAdapter.setHasMore(has_more);
                        mRecyclerView.setAdapter(eduListAdapter);
                    }
                    eduListAdapter.notifyDataSetChanged();
                }
            }
        }).tryToRegisterIfNot();
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Same guard as in the orders list: with next_cursor at 2 and current_cursor at 1,
                // one idle stop on the last row asks for page 2, and no further page is requested
                // until the reply raises next_cursor.
                if (has_more && (current_cursor + 1) == next_cursor && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == eduListAdapter.getItemCount() - 1) {
                    getMore = true;
                    current_cursor = next_cursor;
                    getDatas(1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        // Replace mode for the first reply, so it creates the adapter.
        getMore = false;
        getDatas(0);
    }

    @Override
    public void setOnItemClick(int position) {
        Intent intent = new Intent(getActivity(), EduDetailActivity_.class);
        intent.putExtra("article_id", objects.get(position).optString("article_id"));
        startActivity(intent);
    }


    private void getDatas(int what) {

        if (what == 0) {
            getMore = false;
            current_cursor = 1;
            next_cursor = 1;
        }
        // The map is reused across calls, and the level is passed to the model both in it and as
        // its own argument.
        data.put("next", next_cursor);
        data.put("level", level);
        data.put("isEduHeader", isEduHeader);
        SchoolModel.getedu_classify(level, data);
    }
}
