/*
 * Base activity for swipe-to-close screens that also tracks the device location with an AMap
 * client and keeps the chosen city and university in the city_university.pref preferences.
 * onCreate sets this activity as the location listener, opens those preferences, starts locating,
 * records the screen size and enables left-edge swipe back. Each location fix updates the public
 * location fields and is written out through putToTmpCityPreferences, which getUniversityPrefInfo
 * reads back with fixed defaults. Helpers query and update the temporary city table through
 * CityProvider and show or hide one shared wait dialog.
 */
package com.obtetro.app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.obtetro.app.AppContext;
import com.obtetro.app.AppManager;
import com.obtetro.app.bean.City;
import com.obtetro.app.db.CityProvider;
import com.obtetro.app.ui.dialog.DialogHelper;
import com.obtetro.app.ui.dialog.WaitDialog;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.SystemUtils;

import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SwipeBackBaseActivity extends SwipeBackActivity implements AMapLocationListener {
    private SwipeBackLayout mSwipeBackLayout;
    public double startLatitude;
    public double startLongitude;
    public String myLocation ;
    public String locationCity;
    public String locationDistrict;
    private String city = null;
    private String cityID;
    private String university;
    private String universityID;
    protected AMapLocationClient mLocationClient;
    private WaitDialog _waitDialog;
    protected ContentResolver mContentResolver;

    protected SharedPreferences mSharedPreferences;

    protected int mScreenWidth;
    protected int mScreenHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(this);
        AppManager.getAppManager().addActivity(this);
        if (!hasActionBar()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The preferences must be opened before startLocation, because every fix is saved through
        // mSharedPreferences.
        mSharedPreferences =  AppContext.getPreferences("city_university.pref");
        startLocation();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        mScreenHeight = metric.heightPixels;  // 屏幕高度（像素）
        AppManager.getAppManager().addActivity(this);
        mContentResolver = getContentResolver();
        swipBack();
    }
    /**
     * Hides the support action bar and always returns true, so onCreate never requests
     * FEATURE_NO_TITLE.
     */
    protected boolean hasActionBar() {
        getSupportActionBar().hide();
        return true;
    }
    public void swipBack() {
        mSwipeBackLayout = getSwipeBackLayout();
        // Swipe back is limited to the left edge, with an edge size of 200.
        mSwipeBackLayout.setEdgeSize(200);
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    // 打印log
    public void ShowLog(String msg) {
        // Logs at info level under one fixed tag.
        Log.i("ObteTro", msg);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null fix is ignored. Otherwise the description, city, district and coordinates replace
        // the public fields and are persisted, so each fix overwrites the saved location. When the
        // fix has no extras, desc stays empty and the previously saved description is kept.
        if (location != null) {
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
            String cityCode = "";
            String desc = "";
            Bundle locBundle = location.getExtras();
            if (locBundle != null) {
                cityCode = locBundle.getString("citycode");
                desc = locBundle.getString("desc");
            }
            String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
                    + "\n精    度    :" + location.getAccuracy() + "米"
                    + "\n定位方式:" + location.getProvider() + "\n定位时间:"
                    + location.getTime() + "\n城市编码:" + cityCode + "\n位置描述:"
                    + desc + "\n省:" + location.getProvince() + "\n市:"
                    + location.getCity() + "\n区(县):" + location.getDistrict() + "\n区域编码:"
                    + location.getAdCode());

            myLocation = desc;
            locationCity = location.getCity();
            locationDistrict = location.getDistrict();
            startLatitude = location.getLatitude();
            startLongitude = location.getLongitude();
            putToTmpCityPreferences();
        }
    }
    protected List<City> getTmpCities() {
        Cursor tmpCityCursor = mContentResolver.query(
                CityProvider.TMPCITY_CONTENT_URI, null, null, null, "orderIndex ASC");
        // Returns the temporary cities in ascending orderIndex, as converted by
        // SystemUtils.getTmpCities.
        return SystemUtils.getTmpCities(tmpCityCursor);
    }

    protected City getLocationCityFromDB(String loctionCity) {

        // The returned City always carries the given name. postID is set only when the city table
        // has a row with exactly that name, and the first such row is used.
        City mCity = null;
        mCity = new City();
        mCity.setName(loctionCity);
        // 查询定位城市的id
        Cursor cursor = mContentResolver.query(
                CityProvider.CITY_CONTENT_URI,
                new String[]{"postID"}, "name=?",
                new String[]{loctionCity}, null);
        if (cursor != null && cursor.moveToNext()) {
            String postID = cursor.getString(cursor.getColumnIndex(
                    "postID"));
            mCity.setPostID(postID);
        }
        return mCity;
    }

    protected void startLocation() {
        mLocationClient.startLocation();
    }

    /**
     * 添加或更新定位来的city信息
     */
    protected void addOrUpdateLocationCity(City city){
        //每次添加新的，删除旧的
        mContentResolver.delete(CityProvider.TMPCITY_CONTENT_URI,
                "isLocation=?", new String[] { "1" });
        // Deleting every isLocation=1 row before inserting keeps a single location entry.
        // orderIndex is the count of rows left after the delete, which places the new row last;
        // with three saved cities it gets 3. refreshTime starts at 0.
        ContentValues tmpContentValues = new ContentValues();
        tmpContentValues.put("name", city.getName());
        tmpContentValues.put("postID", city.getPostID());
        tmpContentValues.put("refreshTime", 0L);
        tmpContentValues.put("isLocation", 1);
        tmpContentValues.put("orderIndex", getTmpCities().size());
        mContentResolver.insert(CityProvider.TMPCITY_CONTENT_URI, tmpContentValues);

    }
    public WaitDialog showWaitDialog(boolean isCancelable, String msg) {
        // isCancelable works as an on/off switch: when false, nothing is shown and null is
        // returned. One dialog is created lazily and reused, and its message is replaced on each
        // call.
        if (isCancelable) {
            if (_waitDialog == null)
                _waitDialog = DialogHelper.getWaitDialog(this, msg);

            if (_waitDialog != null) {
                _waitDialog.setMessage(msg);
                _waitDialog.show();
            }
            return _waitDialog;
        }
        return null;
    }

    public void hideWaitDialog(boolean isCancelable) {
        // The reference is cleared after dismissing, so the next showWaitDialog builds a new
        // dialog. If dismiss throws, the exception is printed and the old reference is kept.
        if (isCancelable) {
            if (_waitDialog != null)
                try {
                    _waitDialog.dismiss();
                    _waitDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    }

    public void putToTmpCityPreferences() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Only non-empty values are written, so a blank field never erases a saved one.
        // Coordinates are stored as strings and only when positive, so the 0.0 of a location not
        // yet fixed is skipped, as are negative values.
        if(!StringUtils.isEmpty(city)) {
            editor.putString("tmp_city", city);
        }
        if(!StringUtils.isEmpty(locationCity)) {
            editor.putString("tmp_location_city", locationCity);
        }
        if(!StringUtils.isEmpty(myLocation)) {
            editor.putString("tmp_location_DESC", myLocation);
        }

        if(!StringUtils.isEmpty(cityID)) {
            editor.putString("tmp_city_id",cityID);
        }
        if(!StringUtils.isEmpty(university)) {
            editor.putString("tmp_university", university);
        }
        if(!StringUtils.isEmpty(universityID)) {
            editor.putString("tmp_university_id", universityID);
        }
        if( startLatitude > 0) {
            editor.putString("tmp_start_latitude", String.valueOf(startLatitude));
        }
        if(startLongitude > 0) {

            editor.putString("tmp_start_longitude", String.valueOf(startLongitude));

        }
        AppContext.apply(editor);
    }
    public void getUniversityPrefInfo() {
        //获取所在地，大学信息
        myLocation = mSharedPreferences.getString("tmp_location_DESC", "北京师范大学");
        locationCity = mSharedPreferences.getString("tmp_location_city", "北京");
        // The coordinates were stored with String.valueOf, so Double.valueOf reads back the same
        // double.
        startLatitude = Double.valueOf(mSharedPreferences.getString("tmp_start_latitude", "39.95866"));
        startLongitude = Double.valueOf(mSharedPreferences.getString("tmp_start_longitude", "116.368808"));
        city = mSharedPreferences.getString("tmp_city", "北京");
        cityID = mSharedPreferences.getString("tmp_city_id", "");
        university = mSharedPreferences.getString("tmp_university", "北京师范大学");
        universityID = mSharedPreferences.getString("tmp_university_id", "");
        if(StringUtils.isEmpty(myLocation) || myLocation.equals("北京师范大学")) {
            startLocation();
        }
    }
}
