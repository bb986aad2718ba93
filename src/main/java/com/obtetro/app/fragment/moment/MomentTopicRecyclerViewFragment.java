/*
 * Shows a paged list of moment topics in a RecyclerView with pull-to-refresh and load-more at the
 * bottom. onViewCreated runs initData, then initView. initView sets up the list, may send the
 * first request, and wires the refresh, scroll and retry listeners. Each request goes requestData,
 * then sendRequestData, then ObteTroApi with mHandler as the callback. A success is parsed by
 * executeParserTask, which fills the adapter and sets its footer state. mCurrentPage,
 * isLoadingMore and hasMoreData are shared between the listeners and the callback, and they keep
 * load-more to one request at a time.
 */
package com.obtetro.app.fragment.moment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.adapter.MomentTopicListRedyclerAdapter;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseFragment;
import com.obtetro.app.bean.Entity;
import com.obtetro.app.bean.Moment;
import com.obtetro.app.bean.MomentTopic;
import com.obtetro.app.bean.MomentsList;
import com.obtetro.app.ui.empty.EmptyLayout;
import com.obtetro.app.utils.DialogHelp;
import com.obtetro.app.utils.ParseJson;
import com.obtetro.app.utils.ThemeSwitchUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description:话题广场
 */
public class MomentTopicRecyclerViewFragment extends BaseFragment {

    public static final String BUNDLE_KEY_CATALOG = "BUNDLE_KEY_CATALOG";
    public static final String BUNDLE_KEY_CATALOG_TAG = "BUNDLE_KEY_CATALOG_TAG";
    public static final String BUNDLE_KEY_UID = "BUNDLE_KEY_UID";
    private static final String CACHE_KEY_PREFIX = "momentlist_";
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A value of 1 or less gives a vertical list; a larger value gives a staggered grid with that
     * many columns.
     */
    private int mColumnCount = 1;
    private RecyclerView recyclerView;
    /**
     * The empty-layout state saved in onDestroyView and restored on the next initView; -1 means
     * nothing has been saved yet.
     */
    protected int mStoreEmptyState = -1;
    protected EmptyLayout mErrorLayout;
    /**
     * The page number is 1-based. Pages 1 and below replace the list, and higher pages append to
     * it.
     */
    protected int mCurrentPage = 1;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected int mUserID = 0;



    private MomentTopicListRedyclerAdapter topicListAdapter;
    private int lastVisibleItem;
    private LinearLayoutManager linearLayoutManager;
    private List<Moment> momentList = new ArrayList<Moment>();
    private boolean isMoreLoading=false;
    /**
     * True from the moment a load-more fires until mHandler gets an answer, success or failure.
     */
    private boolean isLoadingMore=false;
    /**
     * Set from the size of the last page parsed; a page shorter than getPageSize() turns it off.
     */
    private boolean hasMoreData=true;
    private boolean isRefresh=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outAty = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.moments_recycler_view);
        mErrorLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
        recyclerView.setHasFixedSize(true);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.moments_recycler_view_swipe);

        // Only this branch assigns linearLayoutManager, which onScrolled reads to find the last
        // visible row.
        if (1 >= mColumnCount) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(mColumnCount, StaggeredGridLayoutManager.VERTICAL));
        }

        // The adapter is a fragment field, so it outlives the view. When the view is rebuilt, the
        // existing data is reattached without a new request.
        if (topicListAdapter != null) {
            recyclerView.setAdapter(topicListAdapter);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            topicListAdapter = getListAdapter();
            recyclerView.setAdapter(topicListAdapter);
            // Subclasses can return false from requestDataIfViewCreated to skip the first load;
            // the empty layout then stays hidden.
            if (this.requestDataIfViewCreated()) {
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                this.requestData(false);
            } else {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            }
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                mCurrentPage = 1;
                // requestData(true) resets mCurrentPage to 1 itself, so a refresh always reloads
                // the first page.
                requestData(true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only once scrolling has stopped on the last adapter row, for
                // example lastVisibleItem 5 with getItemCount() 6.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingMore && hasMoreData && lastVisibleItem + 1 == topicListAdapter.getItemCount()) {
                    //上拉加载
                    topicListAdapter.changeMoreStatus(MomentTopicListRedyclerAdapter.LOADING_MORE);
                    // The page is advanced before the request, so sendRequestData reads the new
                    // page number. isLoadingMore holds back another request until this one is
                    // answered, and hasMoreData stops asking once a page came back short.
                    isLoadingMore = true;
                    mCurrentPage += 1;
                    requestData(false);
                }
            }

            //记录最后一个可见项的位置
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll so that the idle check in onScrollStateChanged has the
                // latest position.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });


        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentPage = 1;
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                requestData(true);
            }
        });

        // This puts back the loading, error or no-data state the layout showed before the view was
        // destroyed.
        if (mStoreEmptyState != -1) {
            mErrorLayout.setErrorType(mStoreEmptyState);
        }
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                // Passing true resets mCurrentPage to 1 inside requestData, so a tap on the error
                // layout retries from the first page.
                requestData(true);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 解析列表
     */
    protected List<MomentTopic> parseList(byte[] bt) throws Exception {
        // The bytes are the raw response body from mHandler; parse errors are thrown and handled
        // by executeParserTask.
        return ParseJson.getMomentTopicListWithByte(bt);
    }



    /**
     * 读取列表
     */
    protected MomentsList readList(Serializable seri) {
        return ((MomentsList) seri);
    }

    /**
     * 发送请求数据
     */
    protected void sendRequestData() {
        this.getUniversityPrefInfo();
        // The current page and getPageSize() (5 by default) are sent with every request. Every
        // result arrives in mHandler, whether it comes from the first load, a refresh or a
        // load-more.
        ObteTroApi.getMomentTopicList("listThemes",  "0",universityID, this.mCurrentPage,getPageSize(),mHandler);

    }

    /**
     * 获取listview的适配器
     */
    private MomentTopicListRedyclerAdapter getListAdapter() {
        return new MomentTopicListRedyclerAdapter(getActivity());
    }





    private void handleLongClick(Moment moment) {

        // The menu is offered only when the logged-in user's id equals the moment's author id.
        // Choosing the first item only shows a toast.
        if (AppContext.getInstance().getLoginUser().getId()==moment.getAuthorid()) {

            String[] items = new String[]{getResources().getString(R.string.copy), getResources().getString(R.string.delete)};
            DialogHelp.getSelectDialog(getActivity(), items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int pos) {
                    if (pos == 0) {
                        AppContext.showToast("\u62b1\u6b49,\u6682\u4e0d\u652f\u6301\u590d\u5236");
                    }
                }
            }).show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moment_topic_recyclerview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs before initView because initView may already send the first request.
        this.initData();
        this.initView(view);

    }


    @Override
    public void onDestroyView() {
        // Saved here because mErrorLayout goes away with the view; initView reapplies it.
        mStoreEmptyState = mErrorLayout.getErrorState();
        super.onDestroyView();
    }

    /**
     * 是否视图创建后进行数据请求
     */

    protected boolean requestDataIfViewCreated() {
        return true;
    }

    /**
     * 是否需要自动刷新
     */
    protected boolean needAutoRefresh() {
        return true;
    }

    /**
     * 请求数据
     *
     * @param isRefresh 下拉 上拉标记
     */
    protected void requestData(boolean isRefresh) {

        //准备网络请求
        this.isRefresh = isRefresh;

        // Refreshes always start again from page 1, while load-more calls pass false and keep the
        // page that was already advanced.
        if (this.isRefresh) {
            mCurrentPage = 1;
        }
        this.sendRequestData();


    }




    protected long getAutoRefreshTime() {
        return 43200;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected boolean needShowEmptyNoData() {
        return true;
    }

    /**
     * 根据实体类比较是否相等
     */

    protected boolean compareTo(List<? extends Entity> data, Entity enity) {
        // A linear scan that matches on getID(); a null entity or an empty list returns false.
        int s = data.size();
        if (enity != null) {
            for (int i = 0; i < s; i++) {
                if (enity.getID() == data.get(i).getID())
                    return true;
            }
        }
        return false;
    }


    protected AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBytes) {
            // Cleared before parsing so that another load-more can start as soon as this page is
            // in.
            isLoadingMore = false;
            executeParserTask(responseBytes);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBytes, Throwable error) {
            // The spinner stops; a failed first page shows the error layout (tap to retry), a
            // failed later page is asked for again by the next load-more.
            isLoadingMore = false;
            // isAdded() guards the view updates, since the answer can come back after the fragment
            // has left its activity.
            if (isAdded()) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (mCurrentPage <= 1) {
                    mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                } else {
                    // Example: a failed page 3 puts mCurrentPage back to 2, so the next load-more
                    // asks for page 3 again.
                    mCurrentPage -= 1;
                    topicListAdapter.changeMoreStatus(MomentTopicListRedyclerAdapter.PULLUP_LOAD_MORE);
                }
            }
        }

    };


    /**
     * 单页数量，子类可重写
     */
    protected int getPageSize() {
        // This size also decides whether more data exists: a page with fewer items than this ends
        // load-more.
        return 5;
    }

    /**
     * 网络请求成功的回调，默认空实现
     */
    protected void onRefreshNetworkSuccess() {

    }

    /**
     * 请求出错的回调，默认空实现
     */
    protected void executeOnLoadDataError(String error) {

    }

    /*=======================================================对加载框的处理===============================*/

    /**
     * 设置正在加载
     */
    protected void setSwipeRefreshLoadingState() {
        //swiper
        if (mSwipeRefreshLayout != null) {
            // Swiping is turned off while the spinner shows, so the user cannot start a second
            // pull during a load.
            mSwipeRefreshLayout.setRefreshing(true);
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    private void executeParserTask(byte[] data) {
        List<MomentTopic> list = null;

        // A failed parse is treated as an empty page. It shows NODATA on page 1 and marks the end
        // of the list on later pages.
        try {
            list = parseList(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<MomentTopic>();
        }
        mSwipeRefreshLayout.setRefreshing(false);
        mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        // With a page size of 5, a page of 3 sets hasMoreData to false, and a page of 5 keeps it
        // true.
        hasMoreData = list.size() >= getPageSize();
        if (mCurrentPage <= 1) {
            // On page 1 an empty result shows the no-data layout and leaves the adapter as it was.
            // A non-empty result replaces the adapter's contents.
            if (list.size() <= 0) {
                //无数据时显示空布局
                mErrorLayout.setErrorType(EmptyLayout.NODATA);

            } else if (list.size() >= getPageSize()) {
                //listview设置 加载更多可见
                //clear datas
                topicListAdapter.clear();
                // A full first page sets the footer to invite pulling up for more.
                topicListAdapter.setData(list);
                topicListAdapter.changeMoreStatus(MomentTopicListRedyclerAdapter.PULLUP_LOAD_MORE);
            } else if (list.size() > 0 && list.size() < getPageSize()) {
                //listview设置 无更多数据的item可见
                topicListAdapter.clear();
                topicListAdapter.setData(list);
                // A short first page, for example 3 of 5, sets the footer to show that there is no
                // more data.
                topicListAdapter.changeMoreStatus(MomentTopicListRedyclerAdapter.NO_MORE_DATA);

            }
        } else {
            // Later pages are always appended; only the footer state depends on whether the page
            // was full.
            if (list.size() < getPageSize()) {
                this.topicListAdapter.addDatas(list);
                topicListAdapter.changeMoreStatus(MomentTopicListRedyclerAdapter.NO_MORE_DATA);
            } else {
                this.topicListAdapter.addDatas(list);
                topicListAdapter.changeMoreStatus(MomentTopicListRedyclerAdapter.PULLUP_LOAD_MORE);
            }
        }

    }

    /**
     * 保存到已读列表
     *
     * @param view
     */
    protected void saveToReadedList(View view, String prefFileName, String newsId) {

        // The item's id is stored under the given preference file as read. Then the row's title is
        // recolored in place, if the row has one.
        AppContext.putReadedPostList(prefFileName, newsId, "true");
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (tvTitle != null) {

            tvTitle.setTextColor(ContextCompat.getColor(AppContext.getInstance(), ThemeSwitchUtils.getTitleReadedColor()));
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
    }

}
