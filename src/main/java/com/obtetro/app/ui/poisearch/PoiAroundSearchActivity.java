/*
 * Lists places within RADIUS of the start coordinates from a place-around web service, optionally
 * filtered by a typed keyword, and loads further pages as the list is scrolled to its end. Each
 * page request runs on the thread pool and reports back as a message to mPoiHandler, which appends
 * rows to mPois and sets the EmptyLayout state. Tapping a row asks the app server for schools with
 * that name. An exact name match with status 1 is stored as the current school and city and the
 * screen closes; otherwise the school_not_open_service toast appears.
 */
package com.obtetro.app.ui.poisearch;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.AppManager;
import com.obtetro.app.api.ApiHttpClient;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.ui.empty.EmptyLayout;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;
import com.obtetro.app.utils.http.net.ThreadPoolUtils;
import com.obtetro.app.utils.http.thread.HttpGetThread;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边的学校和地点（高德place/around接口），选中一个即保存为当前学校
 */
public class PoiAroundSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    private static final String PLACE_AROUND_URL = "http://restapi.amap.com/v3/place/around";
    /**
     * This value is sent as offset. A page that returns fewer rows than this is taken as the last
     * page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The same radius is sent with every request.
     */
    private static final int RADIUS = 5000;

    private EditText mSearchEt;
    private ListView mListView;
    private EmptyLayout mErrorLayout;
    private SimpleAdapter mAdapter;
    /**
     * The backing list is shared with mAdapter and changed in place, so notifyDataSetChanged must
     * follow each change. Each row holds the keys id, name and address.
     */
    private final List<Map<String, String>> mPois = new ArrayList<Map<String, String>>();
    /**
     * Holds the keyword of the current search, so a retry and later pages repeat the same query;
     * an empty keyword means no filter.
     */
    private String mKeyWord = "";
    private int mCurrentPage = 1;
    /**
     * True while a page request is outstanding, which stops onScroll from sending the same page
     * request twice.
     */
    private boolean mLoading;
    /**
     * False until a full page arrives, so scrolling cannot request more pages before that.
     */
    private boolean mHasMore;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_poi_around_search;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.poi_around_title;
    }

    @Override
    public void initView() {
        AppManager.getAppManager().addActivity(this);
        mSearchEt = (EditText) findViewById(R.id.poi_search_et);
        mListView = (ListView) findViewById(R.id.poi_search_lv);
        mErrorLayout = (EmptyLayout) findViewById(R.id.poi_search_error_layout);
        findViewById(R.id.poi_search_btn).setOnClickListener(this);
        // Maps each row's name and address keys onto the two text views of item_poi_around.
        mAdapter = new SimpleAdapter(this, mPois, R.layout.item_poi_around,
                new String[]{"name", "address"}, new int[]{R.id.poi_name_tv, R.id.poi_address_tv});
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // A retry from the error or no-data state repeats the last keyword from page 1.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mKeyWord);
            }
        });
    }

    @Override
    public void initData() {
        // The inherited city and position fields are loaded first, so the extras below can
        // override them and a missing key falls back to the loaded value.
        getUniversityPrefInfo();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            city = extras.getString("city", city);
            cityID = extras.getString("cityID", cityID);
            startLatitude = extras.getDouble("startLatitude", startLatitude);
            startLongitude = extras.getDouble("startLongitude", startLongitude);
        }
        // The first load has no keyword, so it lists all nearby places.
        search("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.poi_search_btn) {
            TDevice.hideSoftKeyboard(mSearchEt);
            // The input is trimmed, so text made only of whitespace searches with no keyword, like
            // the first load.
            search(mSearchEt.getText().toString().trim());
        }
    }

    private void search(String keyWord) {
        mKeyWord = keyWord;
        // The list is cleared before the request, so a page-1 failure shows the error layout over
        // an empty list rather than over old rows.
        mPois.clear();
        mAdapter.notifyDataSetChanged();
        mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        requestPage(1);
    }

    private void requestPage(int page) {
        mLoading = true;
        mCurrentPage = page;
        // location is sent as longitude then latitude. A keyword, when present, is URL-encoded and
        // appended.
        String query = "key=YOUR_AMAP_WEB_API_KEY&output=json&location=" + startLongitude + "," + startLatitude
                + "&radius=" + RADIUS + "&page=" + page + "&offset=" + PAGE_SIZE;
        if (!StringUtils.isEmpty(mKeyWord)) {
            query += "&keywords=" + URLEncoder.encode(mKeyWord);
        }
        // The result arrives later as a message to mPoiHandler, and mLoading stays true until
        // then.
        ThreadPoolUtils.execute(new HttpGetThread(mPoiHandler, PLACE_AROUND_URL, query));
    }

    @SuppressLint("HandlerLeak")
    private final Handler mPoiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mLoading is cleared first so that every outcome, failures included, lets scrolling
            // send a request again.
            mLoading = false;
            if (msg.what != 200) {
                // On page 1 the list is empty, so the error layout with its retry tap is shown. On
                // later pages the loaded rows stay and only a toast appears.
                if (mCurrentPage == 1) {
                    mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                } else {
                    AppContext.showToastShort(R.string.tip_no_internet);
                }
                return;
            }
            int count = 0;
            try {
                // A missing pois array counts as zero rows. Because count is set before the loop,
                // a parse error inside the loop keeps the rows already added and still uses the
                // full array length for mHasMore.
                JSONArray pois = new JSONObject((String) msg.obj).optJSONArray("pois");
                count = pois == null ? 0 : pois.length();
                for (int i = 0; i < count; i++) {
                    JSONObject poi = pois.optJSONObject(i);
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("id", poi.optString("id"));
                    item.put("name", poi.optString("name"));
                    item.put("address", poi.optString("address"));
                    mPois.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For example, 20 rows sets mHasMore, so reaching the end requests the next page; 13
            // rows clears it and paging stops.
            mHasMore = count >= PAGE_SIZE;
            mAdapter.notifyDataSetChanged();
            // An empty result shows NODATA when there is no keyword and NO_SEARCH when there is
            // one, and only NODATA passes taps on for a retry.
            if (mPois.isEmpty()) {
                mErrorLayout.setErrorType(StringUtils.isEmpty(mKeyWord) ? EmptyLayout.NODATA : EmptyLayout.NO_SEARCH);
            } else {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 按名称查出服务器上的学校
        RequestParams params = new RequestParams();
        // The server search uses the tapped place's name, and SchoolHandler gets the same name for
        // its exact-match check.
        params.put("cmd", "listSearchUnivs");
        params.put("univName", mPois.get(position).get("name"));
        ApiHttpClient.postDirect(AppConfig.UNVIURL, params, new SchoolHandler(mPois.get(position).get("name")));
    }

    /**
     * Handles the school-lookup reply for one tapped name.
     */
    private class SchoolHandler extends AsyncHttpResponseHandler {
        private final String mName;

        SchoolHandler(String name) {
            mName = name;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                JSONArray data = new JSONObject(new String(bytes)).optJSONArray("data");
                // Walks the returned schools and takes the first whose name equals the tapped name
                // exactly and whose status is 1.
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject school = data.optJSONObject(i);
                    if (mName.equals(school.optString("name")) && school.optInt("status") == 1) {
                        // 与选择学校相同：保存为当前学校和城市
                        university = mName;
                        // The ID is turned into a string and becomes 0 when missing. The city
                        // fields keep their earlier values when the reply lacks them.
                        universityID = school.optInt("ID") + "";
                        city = school.optString("city", city);
                        cityID = school.optString("cityID", cityID);
                        putToTmpCityPreferences();
                        AppManager.getAppManager().finishActivity(PoiAroundSearchActivity.this);
                        // Returning here skips the toast below.
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when no school matched, the data array was missing or the reply was not
            // valid JSON.
            AppContext.showToastShort(R.string.school_not_open_service);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
            AppContext.showToastShort(R.string.tip_no_internet);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Asks for the next page once the last row is visible, no request is outstanding and the
        // previous page was full. The totalItemCount check keeps an empty list from requesting
        // pages.
        if (!mLoading && mHasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            requestPage(mCurrentPage + 1);
        }
    }
}
