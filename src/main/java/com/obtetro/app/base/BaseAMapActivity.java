package com.obtetro.app.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.enums.PathPlanningStrategy;
import com.amap.api.navi.model.NaviLatLng;
import com.obtetro.app.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the navigation screens: holds the AMapNavi engine and the start, end and way points,
 * plans a drive route once the engine is ready, starts navigation when the route is calculated and
 * passes the activity's pause and destroy on to the navigation view.
 */
public class BaseAMapActivity extends AppCompatActivity implements AMapNaviListener, AMapNaviViewListener {

    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;
    protected NaviLatLng mStartLatlng;
    protected NaviLatLng mEndLatlng;
    protected final List<NaviLatLng> mStartList = new ArrayList<NaviLatLng>();
    protected final List<NaviLatLng> mEndList = new ArrayList<NaviLatLng>();
    protected final List<NaviLatLng> mWayPointList = new ArrayList<NaviLatLng>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapNaviView.onDestroy();
        mAMapNavi.destroy();
    }

    @Override
    public void onInitNaviSuccess() {
        mAMapNavi.calculateDriveRoute(mStartList, mEndList, mWayPointList, PathPlanningStrategy.DRIVING_DEFAULT);
    }

    @Override
    public void onCalculateRouteSuccess() {
        mAMapNavi.startNavi(AMapNavi.GPSNaviMode);
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        AppContext.showToast("路线规划失败");
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onArriveDestination() {
        AppContext.showToast("已到达目的地");
    }

    @Override
    public void onNaviCancel() {
        finish();
    }
}
