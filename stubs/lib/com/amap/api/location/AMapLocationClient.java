// Stand-in for AMap Location SDK's AMapLocationClient: reports the fixes of Android's LocationManager, with place names from the Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AMapLocationClient {

    private static final long INTERVAL_MILLIS = 2000;
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
    private static final ExecutorService GEOCODING = Executors.newSingleThreadExecutor();

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener locationListener;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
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

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        locationListener = listener;
    }

    /** Listens to every present provider; the freshest known fix is reported at once. */
    public void startLocation() {
        List<String> present = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (present.contains(provider)) {
                locationManager.requestLocationUpdates(provider, INTERVAL_MILLIS, 0, fixListener,
                        Looper.getMainLooper());
            }
        }
        Location last = lastFix();
        if (last != null) {
            report(last);
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(fixListener);
    }

    public void onDestroy() {
        stopLocation();
        locationListener = null;
    }

    /** The freshest fix any provider knows, with its place names, or null. */
    public AMapLocation getLastKnownLocation() {
        Location last = lastFix();
        return last == null ? null : withPlace(last);
    }

    private Location lastFix() {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location fix = locationManager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        return best;
    }

    /** Looks the place up off the main thread and hands the fix to the listener on it. */
    private void report(final Location fix) {
        GEOCODING.execute(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = withPlace(fix);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (locationListener != null) {
                            locationListener.onLocationChanged(location);
                        }
                    }
                });
            }
        });
    }

    private AMapLocation withPlace(Location fix) {
        // Coordinates pass through as Android reports them, in WGS-84, unlike the AMap SDK, whose
        // fixes inside mainland China are in GCJ-02.
        AMapLocation location = new AMapLocation(fix);
        if (Geocoder.isPresent()) {
            try {
                // Place names come from Android's Geocoder, which may be absent or fail on a
                // device, whereas the AMap SDK fills them in from its own service.
                List<Address> places = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (places != null && !places.isEmpty()) {
                    location.setPlace(places.get(0));
                }
            } catch (IOException e) {
                // No place names without the geocoding service; the coordinates still go out.
            }
        }
        return location;
    }
}
