/*
 * Shows one paged list of questions for the catalog given in the arguments, fetched from
 * ObteTroApi in pages of ten into a QAListRedyclerAdapter. Every load goes through requestData:
 * page 1 replaces the adapter's data and later pages append to it. mLoading blocks overlapping
 * loads from scrolling and tab reselect, and mHasMore decides whether reaching the last row asks
 * for the next page. Swipe-to-refresh, a tap on the error layout and a reselected tab all restart
 * at page 1, and the error layout shows loading, network error or no data, or hides, after each
 * outcome.
 */
package com.obtetro.app.fragment.answering;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.adapter.QAListRedyclerAdapter;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseFragment;
import com.obtetro.app.bean.Tweet;
import com.obtetro.app.interfaces.OnTabReselectListener;
import com.obtetro.app.ui.empty.EmptyLayout;
import com.obtetro.app.utils.ParseJson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * One tab of the questions: "BUNDLE_KEY_CATALOG" 0 new, -1 hot, 1 mine.
 */
public class QARecyclerViewFragment extends BaseFragment implements OnTabReselectListener {

    public static final String BUNDLE_KEY_CATALOG = "BUNDLE_KEY_CATALOG";
    /**
     * A returned page with at least this many items is taken to mean more pages exist.
     */
    private static final int PAGE_SIZE = 10;

    private int mCatalog;
    /**
     * Page of the last successful load. It changes only in onSuccess, so a failed next-page
     * request leaves it as it was and the same page is asked for again.
     */
    private int mCurrentPage = 1;
    private boolean mHasMore;
    /**
     * Set when a request starts and cleared in onFinish. Only the scroll listener and
     * onTabReselect check it.
     */
    private boolean mLoading;
    /**
     * Last visible adapter position. It is updated on every scroll event and read when scrolling
     * stops.
     */
    private int lastVisibleItem;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EmptyLayout mErrorLayout;
    private LinearLayoutManager linearLayoutManager;
    private QAListRedyclerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outAty = getActivity();
        if (getArguments() != null) {
            // Falls back to 0 when the key is missing.
            mCatalog = getArguments().getInt(BUNDLE_KEY_CATALOG, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moment_topic_recyclerview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.moments_recycler_view);
        mErrorLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.moments_recycler_view_swipe);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        // The adapter outlives a recreated view. When it already exists, its data is reattached
        // without a new request, and the error layout shows no-data only if that data is empty.
        if (mAdapter == null) {
            mAdapter = new QAListRedyclerAdapter(getActivity());
            recyclerView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            requestData(1);
        } else {
            recyclerView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(mAdapter.getData().isEmpty() ? EmptyLayout.NODATA : EmptyLayout.HIDE_LAYOUT);
        }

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
                // Asks for the next page only once scrolling stops with the final adapter position
                // visible. For example, with getItemCount() of 11, lastVisibleItem must be 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mHasMore && !mLoading
                        && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    mAdapter.changeMoreStatus(QAListRedyclerAdapter.LOADING_MORE);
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

    private void requestData(final int page) {
        mLoading = true;
        getUniversityPrefInfo();
        ObteTroApi.getQuestionList(mCatalog, universityID, page, PAGE_SIZE, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                List<Tweet> list;
                try {
                    list = ParseJson.getQuestionList(responseBytes);
                } catch (Exception e) {
                    // A parse failure takes the same path as a network failure, showing the error
                    // layout or a toast. onFinish still clears the loading state afterwards.
                    onFailure(statusCode, headers, responseBytes, e);
                    return;
                }
                mCurrentPage = page;
                if (page == 1) {
                    // A first-page result replaces the list, so refreshing does not duplicate
                    // rows.
                    mAdapter.getData().clear();
                }
                mAdapter.addDatas(list);
                // For example, 10 items keep the load-more footer and 7 show the end footer. An
                // exactly full last page of 10 causes one more request, which returns fewer.
                mHasMore = list.size() >= PAGE_SIZE;
                mAdapter.changeMoreStatus(mHasMore ? QAListRedyclerAdapter.PULLUP_LOAD_MORE
                        : QAListRedyclerAdapter.NO_MORE_DATA);
                mErrorLayout.setErrorType(mAdapter.getData().isEmpty() ? EmptyLayout.NODATA : EmptyLayout.HIDE_LAYOUT);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                // Only an empty first load replaces the screen with the network error. Otherwise
                // the existing rows stay, a toast is shown, and the footer goes back to pull-up so
                // the user can try again.
                if (page == 1 && mAdapter.getData().isEmpty()) {
                    mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                } else {
                    AppContext.showToast("加载失败，请稍后重试");
                    mAdapter.changeMoreStatus(QAListRedyclerAdapter.PULLUP_LOAD_MORE);
                }
            }

            @Override
            public void onFinish() {
                // Runs after either outcome, so both the loading guard and the refresh spinner are
                // reset.
                mLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onTabReselect() {
        // Does nothing before the adapter exists or while a load is running. Otherwise it scrolls
        // to the top and shows the spinner, as a manual refresh does.
        if (mAdapter != null && !mLoading) {
            recyclerView.scrollToPosition(0);
            mSwipeRefreshLayout.setRefreshing(true);
            requestData(1);
        }
    }
}
