// Stand-in for AMap Navi SDK's AMapNavi: plans a route between the given points and follows Android's GPS fixes to the end.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {

    public static final int GPSNaviMode = 1;

    /** Error passed to onCalculateRouteFailure when a start or end point is missing. */
    private static final int ERROR_NO_POINT = 1;
    /** Distance in metres from the end point that counts as arrived. */
    private static final float ARRIVAL_RADIUS = 20f;

    private static AMapNavi instance;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private AMapNaviPath naviPath;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            NaviLatLng end = naviPath.getEndPoint();
            float[] results = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    end.getLatitude(), end.getLongitude(), results);
            // Arrival is only a straight-line distance check against the end point, with no
            // guidance along the way, unlike the SDK.
            if (results[0] <= ARRIVAL_RADIUS) {
                stopNavi();
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    listener.onArriveDestination();
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private AMapNavi(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context.getApplicationContext());
        }
        return instance;
    }

    /** Adds the listener; it hears onInitNaviSuccess once the engine is ready. */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public boolean isGpsReady() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        points.add(from);
        points.add(to);
        return calculate(points);
    }

    /** Drive route from the current GPS fix. */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        List<NaviLatLng> from = new ArrayList<NaviLatLng>();
        if (fix != null) {
            from.add(new NaviLatLng(fix.getLatitude(), fix.getLongitude()));
        }
        return calculateDriveRoute(from, to, wayPoints, strategy);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
                                       List<NaviLatLng> wayPoints, int strategy) {
        List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        points.add(from == null || from.isEmpty() ? null : from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to == null || to.isEmpty() ? null : to.get(0));
        return calculate(points);
    }

    private boolean calculate(List<NaviLatLng> points) {
        final boolean complete = !points.contains(null);
        // The path only joins the given points with straight lines and follows no roads, unlike a
        // route the SDK plans, so its length is a straight-line sum.
        naviPath = complete ? new AMapNaviPath(points) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    if (complete) {
                        listener.onCalculateRouteSuccess();
                    } else {
                        listener.onCalculateRouteFailure(ERROR_NO_POINT);
                    }
                }
            }
        });
        return complete;
    }

    /** The last calculated route, or null when none was calculated. */
    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /** Starts following the GPS fixes along the calculated route; false when there is none. */
    public boolean startNavi(int naviMode) {
        if (naviPath == null) {
            return false;
        }
        // naviMode is only handed to the listeners, and every mode follows real GPS fixes, whereas
        // the SDK's emulator mode moves along the route by itself.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
                gpsListener, Looper.getMainLooper());
        for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
            listener.onStartNavi(naviMode);
        }
        return true;
    }

    public void stopNavi() {
        locationManager.removeUpdates(gpsListener);
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        naviPath = null;
        synchronized (AMapNavi.class) {
            instance = null;
        }
    }
}
