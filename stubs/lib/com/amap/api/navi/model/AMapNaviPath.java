// Stand-in for AMap Navi SDK's AMapNaviPath: a calculated route.
package com.amap.api.navi.model;

import android.location.Location;

import java.util.List;

public class AMapNaviPath {

    private final List<NaviLatLng> coordList;
    private final int allLength;

    /** A route through the given points in order: start, way points, end. */
    public AMapNaviPath(List<NaviLatLng> coordList) {
        this.coordList = coordList;
        float[] results = new float[1];
        float length = 0;
        for (int i = 1; i < coordList.size(); i++) {
            NaviLatLng from = coordList.get(i - 1);
            NaviLatLng to = coordList.get(i);
            Location.distanceBetween(from.getLatitude(), from.getLongitude(),
                    to.getLatitude(), to.getLongitude(), results);
            length += results[0];
        }
        this.allLength = Math.round(length);
    }

    public NaviLatLng getStartPoint() {
        return coordList.get(0);
    }

    public NaviLatLng getEndPoint() {
        return coordList.get(coordList.size() - 1);
    }

    /** Length of the route in metres. */
    public int getAllLength() {
        return allLength;
    }
}
