/*
 * Stand-in for the map SDK (com.baidu.mapapi), which no package registry serves. Only the members
 * that the app calls; the work is handed on to the platform (android.location).
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Searches; reverse geocoding asks the platform's Geocoder. */
public class MKSearch {
    /** The error that a search reports when it finds nothing. */
    private static final int NOT_FOUND = 100;

    private Geocoder geocoder;
    private MKSearchListener listener;

    public void init(BMapManager manager, MKSearchListener listener) {
        geocoder = new Geocoder(manager.context);
        this.listener = listener;
    }

    /** Looks the address up off the main thread and hands it to the listener on the main thread. */
    public void reverseGeocode(final GeoPoint point) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                MKAddrInfo info = null;
                try {
                    List<Address> found = geocoder.getFromLocation(
                            point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6, 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        StringBuilder text = new StringBuilder();
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            text.append(address.getAddressLine(i));
                        }
                        info = new MKAddrInfo();
                        info.strAddr = text.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final MKAddrInfo result = info;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetAddrResult(result, result == null ? NOT_FOUND : 0);
                    }
                });
            }
        }.start();
    }
}
