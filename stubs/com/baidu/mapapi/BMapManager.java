/*
 * Stand-in for the map SDK (com.baidu.mapapi), which no package registry serves. Only the members
 * that the app calls; the work is handed on to the platform (android.location).
 */
package com.baidu.mapapi;

import android.content.Context;

/** The map engine: while it is started, its location manager passes on the platform's fixes. */
public class BMapManager {
    /** The error that init reports: no key can be checked here. */
    private static final int PERMISSION_REFUSED = -1;

    final Context context;
    private final MKLocationManager locationManager;

    public BMapManager(Context context) {
        this.context = context;
        locationManager = new MKLocationManager(context);
    }

    /**
     * Ignores the key, whereas the SDK's init has the key verified before it reports the
     * permission state.
     */
    public void init(String key, MKGeneralListener listener) {
        listener.onGetPermissionState(PERMISSION_REFUSED);
    }

    public void start() {
        locationManager.listen(true);
    }

    public void stop() {
        locationManager.listen(false);
    }

    public MKLocationManager getLocationManager() {
        return locationManager;
    }
}
