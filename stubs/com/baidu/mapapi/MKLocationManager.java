/*
 * Stand-in for the map SDK (com.baidu.mapapi), which no package registry serves. Only the members
 * that the app calls; the work is handed on to the platform (android.location).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Hands the platform's location updates to the registered listeners on the main thread. */
public class MKLocationManager {
    private final LocationManager platform;
    private final List<LocationListener> listeners = new ArrayList<>();
    private final android.location.LocationListener relay = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (LocationListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(location);
            }
        }
    };

    MKLocationManager(Context context) {
        platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationListener listener) {
        listeners.add(listener);
    }

    public void removeUpdates(LocationListener listener) {
        listeners.remove(listener);
    }

    void listen(boolean on) {
        platform.removeUpdates(relay);
        if (on) {
            for (String provider : platform.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    platform.requestLocationUpdates(provider, 1000, 0, relay, Looper.getMainLooper());
                }
            }
        }
    }
}
