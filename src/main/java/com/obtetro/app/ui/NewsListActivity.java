/*
 * Loads school news into a ListView one page at a time. requestData records the page and sets
 * mLoading, and sendRequest sends it with the shared mHandler. mHandler parses the reply with
 * parseList, clears the list for page 1, sets the adapter's load-more state and shows the empty or
 * error layout. onScroll asks for the next page only while that state is STATE_LOAD_MORE and
 * nothing is loading. Subclasses change the list by overriding createAdapter and sendRequest.
 */
package com.obtetro.app.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.AppManager;
import com.obtetro.app.adapter.NewsAdapter2;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.base.ListBaseAdapter;
import com.obtetro.app.bean.Article;
import com.obtetro.app.ui.empty.EmptyLayout;
import com.obtetro.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学校新闻列表：最新的在前，分页加载，下拉刷新
 */
public class NewsListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {

    /**
     * A reply with fewer items than this marks the last page.
     */
    protected static final int PAGE_SIZE = 10;

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ListView mListView;
    protected EmptyLayout mErrorLayout;
    protected ListBaseAdapter<Article> mAdapter;
    /**
     * Set before each request so mHandler knows which page answered; rolled back if a later page
     * fails.
     */
    private int mCurrentPage = 1;
    private boolean mLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_list;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.news_list_title;
    }

    protected ListBaseAdapter<Article> createAdapter() {
        return new NewsAdapter2(this);
    }

    /**
     * 请求第page页
     */
    protected void sendRequest(int page) {
        // universityID can be replaced by the intent extra read in initData.
        ObteTroApi.getNewsList(universityID, page, PAGE_SIZE, mHandler);
    }

    @Override
    public void initView() {
        AppManager.getAppManager().addActivity(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.news_list_swiperefresh);
        mListView = (ListView) findViewById(R.id.news_list_lv);
        mErrorLayout = (EmptyLayout) findViewById(R.id.news_list_error_layout);
        mAdapter = createAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                requestData(1);
            }
        });
    }

    @Override
    public void initData() {
        getUniversityPrefInfo();
        Bundle extras = getIntent().getExtras();
        // A missing or empty "univsID" extra leaves universityID as it was.
        if (extras != null && !StringUtils.isEmpty(extras.getString("univsID"))) {
            universityID = extras.getString("univsID");
        }
        mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        requestData(1);
    }

    private void requestData(int page) {
        mLoading = true;
        mCurrentPage = page;
        sendRequest(page);
    }

    @Override
    public void onRefresh() {
        // A refresh during a load is dropped and its spinner stopped, so two replies cannot race
        // over mCurrentPage.
        if (mLoading) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        requestData(1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滑到底部且还有数据时加载下一页
        if (!mLoading && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE
                && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // For example, 4 + 6 >= 10 means the list is shown to its end. mLoading stops the
            // repeated onScroll calls from sending several requests, and totalItemCount > 0 skips
            // an empty list.
            requestData(mCurrentPage + 1);
        }
    }

    /**
     * 解析新闻列表："news"数组，每项同首页新闻
     */
    private List<Article> parseList(byte[] bytes) throws Exception {
        // Returns an empty list when the "news" array is missing. Missing fields fall back to 0 or
        // an empty string, and a body that is not a JSON object throws.
        List<Article> articles = new ArrayList<Article>();
        JSONArray newsArray = new JSONObject(new String(bytes)).optJSONArray("news");
        if (newsArray != null) {
            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject item = newsArray.optJSONObject(i);
                Article article = new Article();
                article.setID(item.optLong("id"));
                article.setTitle(item.optString("title"));
                article.setPublishDate(item.optLong("publishDate"));
                article.setSource(item.optString("source"));
                article.setFilePath(item.optString("filePath"));
                article.setZanNum(item.optInt("zanNum"));
                // The nested "type" object is optional; without it, content type and character
                // stay unset.
                JSONObject type = item.optJSONObject("type");
                if (type != null) {
                    article.setContentType(type.optString("contentType"));
                    article.setCharacter(type.optString("character"));
                }
                articles.add(article);
            }
        }
        return articles;
    }

    /**
     * Shared by every request and reads mCurrentPage to learn which page the reply is for.
     */
    protected final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                List<Article> articles = parseList(bytes);
                if (mCurrentPage == 1) {
                    // Page 1 replaces the list, so a refresh drops the old items first.
                    mAdapter.clear();
                }
                // A reply of 10 items sets STATE_LOAD_MORE, so scrolling can fetch more; 7 items
                // set STATE_NO_MORE and stop paging.
                mAdapter.setState(articles.size() < PAGE_SIZE ? ListBaseAdapter.STATE_NO_MORE
                        : ListBaseAdapter.STATE_LOAD_MORE);
                mAdapter.addData(articles);
                // Only an empty first page shows NODATA; an empty later page keeps the earlier
                // items visible.
                mErrorLayout.setErrorType(mCurrentPage == 1 && articles.isEmpty()
                        ? EmptyLayout.NODATA : EmptyLayout.HIDE_LAYOUT);
            } catch (Exception e) {
                e.printStackTrace();
                // Parse errors go through the same failure handling as network errors.
                onFailure(statusCode, headers, bytes, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
            if (mCurrentPage == 1) {
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            } else {
                // If page 3 fails, mCurrentPage returns to 2, so the next scroll asks for page 3
                // again.
                mCurrentPage--;
                AppContext.showToastShort(R.string.tip_no_internet);
            }
        }

        @Override
        public void onFinish() {
            // Runs after success or failure, which frees the next request and stops the refresh
            // spinner.
            mLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };
}
