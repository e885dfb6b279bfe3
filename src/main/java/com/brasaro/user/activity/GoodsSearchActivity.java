/*
 * Lets the user type a goods search and keeps a deduplicated history of past queries in ACache as
 * a JSONArray, shown in a RecyclerView. A query from the keyboard's search action or from the
 * search button is first added to the history, then sent as the "q" extra to
 * GoodsAndOrgsActivity_. The history can be cleared through the footer callback or through the
 * clear button. Both paths drop the cached entry, null mKeywords and reload, which also hides the
 * clear button.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.adapter.GoodsSearchHistoryDataListAdapter;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.CacheConstants;
import com.brasaro.user.viewholder.GoodsSearchFooterViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;

@EActivity(R.layout.activity_goods_search)
public class GoodsSearchActivity extends ToolBarBaseActivity implements GoodsSearchFooterViewHolder.OnClearClickListener {
    @ViewById(R.id.goods_search_toolbar)
    public Toolbar toolbar;
    @ViewById(R.id.action_search)
    public EditText action_search;
    @ViewById(R.id.goods_search_history_keywords)
    public RecyclerView goods_search_history_keywords;
    @ViewById(R.id.action_search_btn)
    public TextView action_search_btn;
    @ViewById(R.id.clear_goods_search_history_btn)
    public TextView clear_goods_search_history_btn;

    private LinearLayoutManager layoutManager;
    private GoodsSearchHistoryDataListAdapter mAdapters;
    /**
     * In-memory copy of the history. getHistory only overwrites it when the cache holds an entry,
     * so the clear paths must null it themselves.
     */
    private JSONArray mKeywords = null;
    private ACache mCache;

    @AfterViews
    public void afterView() {
        initToolbar();
        initRecyclerView();
        getHistory();
    }

    /**
     * Loads the cached history into mKeywords, hands it to the adapter, and shows the clear button
     * only when at least one keyword exists. A null or empty array hides it.
     */
    private void getHistory() {
        mCache = ACache.get(BrasaroApplication.getInstance());
        if (mCache.getAsString(CacheConstants.GOODS_SEARCH_HISTORY) != null) {
            Log.i("mCache", mCache.getAsString(CacheConstants.GOODS_SEARCH_HISTORY));
            mKeywords = mCache.getAsJSONArray(CacheConstants.GOODS_SEARCH_HISTORY);
        }
        // The adapter may receive null here, both on first launch and after clearing.
        mAdapters.setObjects(mKeywords);
        if (mKeywords == null || mKeywords.length() ==0 ) {
            clear_goods_search_history_btn.setVisibility(View.GONE);
        }else {
            clear_goods_search_history_btn.setVisibility(View.VISIBLE);
        }
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Searching from the keyboard goes through the same startSearch as the search button.
        // Empty text is ignored.
        action_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearching = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isSearching = true;
                    String q = action_search.getText().toString();
                    if (q.length() > 0) {
                        startSearch(q);
                    }
                }
                // The event is consumed for the search action even when the text is empty. Other
                // editor actions return false and get default handling.
                return isSearching;
            }
        });
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        goods_search_history_keywords.setLayoutManager(layoutManager);
        goods_search_history_keywords.setHasFixedSize(true);
        mAdapters = new GoodsSearchHistoryDataListAdapter(this, mKeywords, GoodsSearchHistoryDataListAdapter.LAYOUT_HEADER_DEFAULT, GoodsSearchHistoryDataListAdapter.LAYOUT_FOOTER_DEFAULT) {
            @Override
            public Filter getFilter() {
                return null;
            }
        };
        goods_search_history_keywords.setAdapter(mAdapters);
    }

    /**
     * Footer callback from GoodsSearchFooterViewHolder. It performs the same steps as the clear
     * button.
     */
    @Override
    public void setOnClearClickListener() {
        mCache.remove("goods_search_history");
        mKeywords = null;
        getHistory();
    }

    @Click({R.id.action_search_btn, R.id.clear_goods_search_history_btn})
    public void action_search_btn_click(View v) {
        switch (v.getId()) {
            case R.id.action_search_btn:
                String q = action_search.getText().toString();
                if (q.length() > 0) {
                    startSearch(q);
                }
                break;
            case R.id.clear_goods_search_history_btn:
                mCache.remove("goods_search_history");
                mKeywords = null;
                getHistory();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the field and restores its hint before leaving, so the box is empty if the user comes
     * back. The query is recorded in history before the results screen starts.
     */
    private void startSearch(String q) {
        action_search.clearFocus();
        action_search.setText("");
        action_search.setHint(R.string.search_queryhint_text);


        inputCache(q);
        Intent i = new Intent(GoodsSearchActivity.this, GoodsAndOrgsActivity_.class);
        Bundle bundle = new Bundle();
        bundle.putString("q", q);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Appends q to the history and persists the whole array, but only when q is not already
     * present. The match is an exact string comparison, so "Tea" and "tea" are kept as two
     * entries. New queries go at the end, and existing ones keep their position.
     */
    private void inputCache(String q) {
        if (mKeywords == null || mKeywords.length() ==0 ) {
            mKeywords = new JSONArray();
            mKeywords.put(q);
            mCache.put(CacheConstants.GOODS_SEARCH_HISTORY, mKeywords);
            getHistory();
        } else {
            boolean hasQ = false;
            int count = mKeywords.length();
            // A linear scan over the history. It stops at the first equal entry.
            for (int i=0; i< count;i++) {
                try {
                    if (mKeywords.get(i).toString().equals(q)){
                        hasQ = true;
                        break;
                    }
                } catch (JSONException e) {
                    // An unreadable element is logged and skipped. The scan goes on with the next
                    // element.
                    e.printStackTrace();
                }
            }
            if (!hasQ) {
                mKeywords.put(q);
                mCache.put(CacheConstants.GOODS_SEARCH_HISTORY, mKeywords);
                getHistory();
            }
        }
    }
}
