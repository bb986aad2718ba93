// Stand-in for AMap Navi SDK's AMapNaviViewListener: the navigation view's callbacks.
package com.amap.api.navi;

public interface AMapNaviViewListener {

    /** The user left navigation with the view's exit button. */
    void onNaviCancel();
}
