/*
 * Sets up every screen in a fixed order: preferences, then the location client, then the layout,
 * the action bar, and the subclass hooks init, initView and initData. A location fix fills the
 * public position fields and at once saves them, along with the current city and university
 * choice, to "city_university.pref". getUniversityPrefInfo reads those keys back with built-in
 * defaults and asks for a new fix while only the default place is known. One wait dialog is
 * reused, and hiding it clears it.
 */
package com.obtetro.app.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.interfaces.BaseViewInterface;
import com.obtetro.app.ui.dialog.DialogControl;
import com.obtetro.app.ui.dialog.DialogHelper;
import com.obtetro.app.ui.dialog.WaitDialog;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;

/**
 * Base activity: content view from getLayoutId(), action bar hooks, one wait dialog, location
 * updates and the shared city/university preferences in "city_university.pref".
 */
public class BaseActivity extends AppCompatActivity implements DialogControl,
        View.OnClickListener, BaseViewInterface, AMapLocationListener {

    /**
     * Filled by onLocationChanged, or from preferences by getUniversityPrefInfo; zero until then.
     */
    public double startLatitude;
    public double startLongitude;
    public String myLocation;
    public String locationCity;
    public String locationDistrict;
    /**
     * The city, cityID, university and universityID fields are set by subclasses and saved only
     * when not empty.
     */
    protected String myLocationCity;
    protected String city;
    protected String cityID;
    protected String university;
    protected String universityID;

    protected ActionBar mActionBar;
    protected AMapLocationClient mLocationClient;
    protected SharedPreferences mSharedPreferences;
    private WaitDialog _waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before any location can be started, since the callback writes to it.
        mSharedPreferences = AppContext.getPreferences("city_university.pref");
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        // A layout id of 0, the default, means the subclass sets its own content.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Looked up after the layout is set, and kept so the title setters can skip work when the
        // screen has no action bar.
        mActionBar = getSupportActionBar();
        if (hasActionBar()) {
            initActionBar(mActionBar);
        }
        // The hooks run last, after the layout is in place, so their code can find views.
        init(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Releases the location client before the activity itself is torn down.
        mLocationClient.onDestroy();
        super.onDestroy();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    protected boolean hasActionBar() {
        return getSupportActionBar() != null;
    }

    protected boolean hasBackButton() {
        return false;
    }

    protected int getActionBarTitle() {
        return R.string.app_name;
    }

    protected void initActionBar(ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        // The same flag enables the up arrow and the home button; onOptionsItemSelected turns that
        // tap into a back press.
        actionBar.setDisplayHomeAsUpEnabled(hasBackButton());
        actionBar.setHomeButtonEnabled(hasBackButton());
        setActionBarTitle(getActionBarTitle());
    }

    public void setActionBarTitle(int resId) {
        // A title id of 0 leaves the current title unchanged.
        if (resId != 0) {
            setActionBarTitle(getString(resId));
        }
    }

    public void setActionBarTitle(String title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public WaitDialog showWaitDialog() {
        return showWaitDialog(R.string.loading);
    }

    @Override
    public WaitDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    @Override
    public WaitDialog showWaitDialog(String message) {
        // The dialog is made once, then only its message changes; it is set again here because a
        // reused dialog still shows its earlier text.
        if (_waitDialog == null) {
            _waitDialog = DialogHelper.getWaitDialog(this, message);
        }
        if (_waitDialog != null) {
            _waitDialog.setMessage(message);
            _waitDialog.show();
        }
        return _waitDialog;
    }

    @Override
    public void hideWaitDialog() {
        if (_waitDialog != null) {
            try {
                _waitDialog.dismiss();
                // Cleared only when dismiss succeeds, so the next show makes a fresh dialog; if
                // dismiss throws, the old one is kept.
                _waitDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideSoftInputView() {
        if (getCurrentFocus() != null) {
            TDevice.hideSoftKeyboard(getCurrentFocus());
        }
    }

    protected void startLocation() {
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            Bundle locBundle = location.getExtras();
            // The description comes from the fix's extras; with no extras it becomes "", which the
            // save step below then skips.
            myLocation = locBundle != null ? locBundle.getString("desc") : "";
            locationCity = location.getCity();
            locationDistrict = location.getDistrict();
            startLatitude = location.getLatitude();
            startLongitude = location.getLongitude();
            putToTmpCityPreferences();
        }
    }

    public void putToTmpCityPreferences() {
        // Each key is written only when its value is known, so an empty field keeps the value
        // saved earlier rather than erasing it.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (!StringUtils.isEmpty(city)) {
            editor.putString("tmp_city", city);
        }
        if (!StringUtils.isEmpty(locationCity)) {
            editor.putString("tmp_location_city", locationCity);
        }
        if (!StringUtils.isEmpty(myLocation)) {
            editor.putString("tmp_location_DESC", myLocation);
        }
        if (!StringUtils.isEmpty(cityID)) {
            editor.putString("tmp_city_id", cityID);
        }
        if (!StringUtils.isEmpty(university)) {
            editor.putString("tmp_university", university);
        }
        if (!StringUtils.isEmpty(universityID)) {
            editor.putString("tmp_university_id", universityID);
        }
        // Only positive coordinates are saved; a zero latitude, as before any fix, leaves the
        // stored one as it was.
        if (startLatitude > 0) {
            editor.putString("tmp_start_latitude", String.valueOf(startLatitude));
        }
        if (startLongitude > 0) {
            editor.putString("tmp_start_longitude", String.valueOf(startLongitude));
        }
        AppContext.apply(editor);
    }

    public void getUniversityPrefInfo() {
        // Each key has a fallback: the default university and city as names, and the matching
        // coordinates as strings, so a first run still gets usable values.
        myLocation = mSharedPreferences.getString("tmp_location_DESC", "北京师范大学");
        locationCity = mSharedPreferences.getString("tmp_location_city", "北京");
        // Coordinates are stored as strings by putToTmpCityPreferences, so they are parsed back
        // here.
        startLatitude = Double.valueOf(mSharedPreferences.getString("tmp_start_latitude", "39.95866"));
        startLongitude = Double.valueOf(mSharedPreferences.getString("tmp_start_longitude", "116.368808"));
        city = mSharedPreferences.getString("tmp_city", "北京");
        cityID = mSharedPreferences.getString("tmp_city_id", "");
        university = mSharedPreferences.getString("tmp_university", "北京师范大学");
        universityID = mSharedPreferences.getString("tmp_university_id", "");
        // No real fix saved yet: ask for one.
        if (StringUtils.isEmpty(myLocation) || myLocation.equals("北京师范大学")) {
            startLocation();
        }
    }
}
