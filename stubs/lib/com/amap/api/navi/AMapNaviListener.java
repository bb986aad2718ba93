// Stand-in for AMap Navi SDK's AMapNaviListener: the navigation engine's callbacks.
package com.amap.api.navi;

public interface AMapNaviListener {

    void onInitNaviSuccess();

    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int errorInfo);

    void onStartNavi(int type);

    void onArriveDestination();
}
