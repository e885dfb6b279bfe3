/*
 * Lets the user type a product search, opens GoodsAndOrgsActivity_ with the query under the "q"
 * extra, and keeps past queries as a JSON array in the ACache store. mKeywords is the in-memory
 * copy of that history. getHistory reloads it from the cache, hands it to the history adapter and
 * shows the clear button only when there are entries. Hot keywords arrive separately as a
 * MainKeywordsDataEvent after MainKeywordsModel.getMainKeywords() is called. Both the keyboard
 * search action and the search button go through startSearch, which records the query before
 * opening the result screen.
 */
package com.brasaro.user.activity.good;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.GoodsSearchHistoryDataListAdapter;
import com.brasaro.user.adapter.SearchKeywordsAdapter;
import com.brasaro.user.datamodel.MainKeywordsModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MainKeywordsDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.CacheConstants;
import com.brasaro.user.viewholder.GoodsSearchFooterViewHolder;
import com.brasaro.user.widget.DividerItemDecoration;
import com.brasaro.user.widget.RecyleViewLinearLayoutManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品搜索
 */

@EActivity(R.layout.activity_goods_search)
public class GoodsSearchActivity extends ToolBarBaseActivity implements GoodsSearchFooterViewHolder.OnClearClickListener {

    /**
     * In-memory search history. It is null until a cached array is read or a first query is
     * recorded, and it is set back to null whenever the history is cleared.
     */
    private JSONArray mKeywords = null;

    protected RecyclerView lable_footer_recyclerView;
    private SearchKeywordsAdapter mLableAdapter;
    private GoodsSearchHistoryDataListAdapter mAdapters;
    private ACache mCache;

    @ViewById(R.id.goods_search_toolbar)
    public Toolbar toolbar;
    @ViewById(R.id.action_search)
    public EditText action_search;
    @ViewById(R.id.action_search_btn)
    public TextView action_search_btn;
    @ViewById(R.id.goods_search_history_keywords)
    public RecyclerView goods_search_history_keywords;
    @ViewById(R.id.clear_goods_search_history_btn)
    public TextView clear_goods_search_history_btn;

    @ViewById(R.id.null_text)
    public TextView null_text;

    @AfterViews
    public void afterView() {
        initToolbar();
        initkeyword();
        initRecyclerView();
        // initRecyclerView must run before this call, because getHistory calls setObjects on
        // mAdapters and that adapter is only created in initRecyclerView.
        getHistory();
    }

    private void initkeyword() {
        null_text.setText("其他爸爸妈妈都在搜这些……");
        lable_footer_recyclerView = (RecyclerView) findViewById(R.id.lable_footer_recyclerView);
        lable_footer_recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        lable_footer_recyclerView.setLayoutManager(new RecyleViewLinearLayoutManager(this));
        /**
         * 设置热门关键字
         */
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            // Each keywords event builds a new adapter from its "data" node, so a repeated event
            // replaces the whole list instead of adding to it.
            public void onEvent(MainKeywordsDataEvent event) {
                mLableAdapter = new SearchKeywordsAdapter(GoodsSearchActivity.this, event.data.optJson("data"));
                lable_footer_recyclerView.setAdapter(mLableAdapter);
            }
        }).tryToRegisterIfNot();
        // The request is only made after the handler above has been bound.
        MainKeywordsModel.getMainKeywords();
    }

    private void getHistory(){
        mCache = ACache.get(BrasaroApplication.getInstance());
        // The cache is read only when it holds a value. Otherwise mKeywords keeps whatever it had,
        // which is why the clear paths set it to null before calling here.
        if (mCache.getAsString(CacheConstants.GOODS_SEARCH_HISTORY) != null) {
            mKeywords = mCache.getAsJSONArray(CacheConstants.GOODS_SEARCH_HISTORY);
        }
        mAdapters.setObjects(mKeywords);
        // A null list and an empty array both count as no history and hide the clear button.
        if(mKeywords == null || mKeywords.length() == 0){
            clear_goods_search_history_btn.setVisibility(View.GONE);
        }else{
            clear_goods_search_history_btn.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.action_back)
    public void back() {
        onBackPressed();
    }
    /**
     * 初始化Toolbar
     * */
    private void initToolbar() {
        action_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                boolean handled = false;
                // Only the IME search action is consumed. An empty query still returns true, so
                // the action is swallowed without a search, while every other action returns
                // false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String q = action_search.getText().toString();
                    if (q.length() > 0) {
                        startSearch(q);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }
    /**
     * 初始化搜索结果的RecyclerView
     * */
    private void initRecyclerView() {
        goods_search_history_keywords.setLayoutManager(new LinearLayoutManager(this));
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
     * 清空历史记录
     * */
    @Override
    public void setOnClearClickListener() {
        // mKeywords is set to null before getHistory because getHistory only overwrites it when
        // the cache still holds a value.
        mCache.remove("goods_search_history");
        mKeywords = null;
        getHistory();
    }

    @Click({R.id.action_search_btn, R.id.clear_goods_search_history_btn})
    public void action_search_btn_click(View v){
        // The search button and the clear-history button share this handler. The clear branch
        // repeats the steps of setOnClearClickListener.
        switch (v.getId()){
            case R.id.action_search_btn:
                String q = action_search.getText().toString();
                // Empty input is ignored, the same as on the keyboard search path.
                if (q.length() > 0) {
                    startSearch(q);
                }
                break;
            case R.id.clear_goods_search_history_btn:
                mCache.remove("goods_search_history");
                mKeywords = null;
                getHistory();
                break;
        }

    }

    private void startSearch(String q) {
        action_search.clearFocus();
        /**
         * 清空输入框内容
         * */
        action_search.setText("");
        action_search.setHint(R.string.search_queryhint_text);
        // The query is recorded before the result screen is started.
        inputCache(q);
        Intent i = new Intent(this, GoodsAndOrgsActivity_.class);
        Bundle bundle = new Bundle();
        bundle.putString("q", q);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * 记录搜索历史
     * */
    private void inputCache(final String q) {
        // With no history yet, a new one-element array is created, stored and shown.
        if (mKeywords == null || mKeywords.length() == 0) {
            mKeywords = new JSONArray();
            mKeywords.put(q);
            mCache.put(CacheConstants.GOODS_SEARCH_HISTORY, mKeywords);
            getHistory();

        } else {
            int count = mKeywords.length();
            boolean hasQ = false;
            // The scan looks for an exact, case-sensitive match. With history ["a","b"], searching
            // "b" leaves the cache untouched, while "c" gives ["a","b","c"].
            for (int i = 0; i < count; i++) {
                try {
                    if (mKeywords.get(i).toString().equals(q)) {
                        hasQ = true;
                        break;
                    }
                } catch (JSONException e) {
                    // An element that cannot be read is logged, and the scan moves on to the next
                    // index.
                    e.printStackTrace();
                }
            }

            // 如果历史记录里不存在该查询关键字则插入
            if (!hasQ) {
                // New queries go at the end, and the whole array is written back to the cache
                // before the list is refreshed.
                mKeywords.put(q);
                mCache.put(CacheConstants.GOODS_SEARCH_HISTORY, mKeywords);
                getHistory();

            }
        }

    }
}
