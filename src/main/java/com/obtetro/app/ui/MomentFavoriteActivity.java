/*
 * Shows the logged-in user's favourite moments in a RecyclerView, with pull-to-refresh and more
 * loading at the bottom. requestData fetches one page. Its handler parses the page, replaces or
 * appends adapter data, updates the footer and the empty or error layout, and clears mLoading in
 * onFinish. mCurrentPage, mHasMore and mLoading are shared by the scroll listener and that
 * handler, and together they decide when the next page may be requested.
 */
package com.obtetro.app.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.adapter.MomentFavoriteRedyclerAdapter;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.bean.Moment;
import com.obtetro.app.ui.empty.EmptyLayout;
import com.obtetro.app.utils.ParseJson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * The logged-in user's favourite moments; a long press or the delete mark removes one.
 */
public class MomentFavoriteActivity extends BaseActivity {

    /**
     * A page shorter than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Advanced only after a page arrives, so a failed request leaves it unchanged and the same
     * page is requested again.
     */
    private int mCurrentPage = 1;
    private boolean mHasMore;
    private boolean mLoading;
    private int lastVisibleItem;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EmptyLayout mErrorLayout;
    private LinearLayoutManager linearLayoutManager;
    private MomentFavoriteRedyclerAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qa_search_recyclerview;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.actionbar_title_moments_favorite;
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.moments_recycler_view);
        mErrorLayout = (EmptyLayout) findViewById(R.id.error_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.moments_recycler_view_swipe);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new MomentFavoriteRedyclerAdapter(this);
        recyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(1);
            }
        });
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                requestData(1);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped, more data is expected, no
                // request is running and the final adapter position is visible; with a count of
                // 11, position 10 must be on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mHasMore && !mLoading
                        && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    mAdapter.changeMoreStatus(MomentFavoriteRedyclerAdapter.LOADING_MORE);
                    requestData(mCurrentPage + 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void initData() {
        mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        requestData(1);
    }

    private void requestData(final int page) {
        mLoading = true;
        ObteTroApi.getMomentFavoriteList(AppContext.getInstance().getLoginUser().getId(), page, PAGE_SIZE,
                new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                List<Moment> list;
                try {
                    list = ParseJson.getMomentListWithByte(responseBytes);
                } catch (Exception e) {
                    // A body that cannot be parsed takes the failure path and its error display.
                    onFailure(statusCode, headers, responseBytes, e);
                    return;
                }
                for (Moment moment : list) {
                    // Every item here comes from the favourites list, so each is flagged as
                    // favourited.
                    moment.setIsFavorite(1);
                }
                mCurrentPage = page;
                if (page == 1) {
                    // Page 1 is a first load, retry or refresh, so old items are dropped before
                    // the new ones are added.
                    mAdapter.getData().clear();
                }
                mAdapter.addDatas(list);
                // A full page of 10 allows another request, while 7 items end paging; a last page
                // of exactly 10 costs one more request that returns nothing.
                mHasMore = list.size() >= PAGE_SIZE;
                mAdapter.changeMoreStatus(mHasMore ? MomentFavoriteRedyclerAdapter.PULLUP_LOAD_MORE
                        : MomentFavoriteRedyclerAdapter.NO_MORE_DATA);
                // Checks the whole list, not just this page, so an empty later page keeps the
                // earlier items shown.
                mErrorLayout.setErrorType(mAdapter.getData().isEmpty() ? EmptyLayout.NODATA : EmptyLayout.HIDE_LAYOUT);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                // Only a failed first load with nothing shown gets the full error layout, whose
                // tap retries; otherwise a toast appears and the footer goes back to pull-up so
                // scrolling can retry.
                if (page == 1 && mAdapter.getData().isEmpty()) {
                    mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                } else {
                    AppContext.showToast("加载失败，请稍后重试");
                    mAdapter.changeMoreStatus(MomentFavoriteRedyclerAdapter.PULLUP_LOAD_MORE);
                }
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the loading flag and the refresh
                // spinner are reset either way.
                mLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
