/*
 * Shows the buildings the user has submitted for a university, each with the places recorded
 * inside it. initData requests the history, and mHandler parses the reply through parseList. It
 * then turns every top-level building into one list row, with its address, its position and the
 * names of its child places. mRows backs the SimpleAdapter, so it is rebuilt in place and the
 * adapter is notified.
 */
package com.obtetro.app.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.AppManager;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.bean.UnivsBuilding;
import com.obtetro.app.ui.empty.EmptyLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据校准历史：当前用户为本校提交的建筑物及其内的地点
 */
public class DataUpdateActivity extends BaseActivity {

    private EmptyLayout mErrorLayout;
    private SimpleAdapter mAdapter;
    /**
     * The adapter keeps a reference to this list, so it must be changed in place (clear and add)
     * and never reassigned.
     */
    private final List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_update;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.data_update_title;
    }

    @Override
    public void initView() {
        AppManager.getAppManager().addActivity(this);
        mErrorLayout = (EmptyLayout) findViewById(R.id.data_update_error_layout);
        // Each row map's "name" and "detail" values go to the two TextViews of item_data_update.
        mAdapter = new SimpleAdapter(this, mRows, R.layout.item_data_update,
                new String[]{"name", "detail"}, new int[]{R.id.data_update_name_tv, R.id.data_update_detail_tv});
        ((ListView) findViewById(R.id.data_update_lv)).setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        // With no extras, univsID is null and the logged-in user's ID is used; with extras but no
        // "userID", the login user's ID is the fallback.
        String univsID = extras == null ? null : extras.getString("univsID");
        long userID = extras == null ? AppContext.getInstance().getLoginUser().getId()
                : extras.getLong("userID", AppContext.getInstance().getLoginUser().getId());
        mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        ObteTroApi.getBuildingHistory(univsID, userID, mHandler);
    }

    /**
     * "data"数组中既有建筑物（parentID为0）也有其内的地点（parentID为建筑物ID）
     */
    private List<UnivsBuilding> parseList(byte[] bytes) throws Exception {
        List<UnivsBuilding> list = new ArrayList<UnivsBuilding>();
        JSONObject json = new JSONObject(new String(bytes));
        JSONArray data = json.optJSONArray("data");
        // A status other than 1, or a missing "data" array, gives an empty list, which ends in the
        // NODATA view rather than an error.
        if (json.optInt("status") == 1 && data != null) {
            for (int i = 0; i < data.length(); i++) {
                // A non-object entry yields null here, and the next line throws; onSuccess catches
                // that and shows the error view.
                JSONObject item = data.optJSONObject(i);
                UnivsBuilding building = new UnivsBuilding();
                building.setId(item.optLong("ID"));
                // optLong gives 0 when "parentID" is missing, so such an entry is treated as a
                // top-level building.
                building.setParentID(item.optLong("parentID"));
                building.setName(item.optString("name"));
                building.setAddr(item.optString("addr"));
                building.setPosition(item.optString("position"));
                list.add(building);
            }
        }
        return list;
    }

    private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                List<UnivsBuilding> list = parseList(bytes);
                mRows.clear();
                for (UnivsBuilding building : list) {
                    // Places are skipped here and only appear under their parent building's row.
                    if (building.getParentID() != 0) {
                        continue;
                    }
                    // For example, a building with addr "A" and position "B" and two places named
                    // "Lab" and "Hall" becomes "A  B\n· Lab\n· Hall". A place whose parentID
                    // matches no building in the list is never shown.
                    StringBuilder detail = new StringBuilder(building.getAddr() + "  " + building.getPosition());
                    for (UnivsBuilding spot : list) {
                        if (spot.getParentID() == building.getId()) {
                            detail.append("\n· ").append(spot.getName());
                        }
                    }
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("name", building.getName());
                    row.put("detail", detail.toString());
                    mRows.add(row);
                }
                mAdapter.notifyDataSetChanged();
                mErrorLayout.setErrorType(mRows.isEmpty() ? EmptyLayout.NODATA : EmptyLayout.HIDE_LAYOUT);
            } catch (Exception e) {
                e.printStackTrace();
                // Parse errors are shown to the user the same way as a failed request.
                onFailure(statusCode, headers, bytes, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
    };
}
