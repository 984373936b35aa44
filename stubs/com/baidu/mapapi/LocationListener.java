/*
 * Stand-in for the map SDK (com.baidu.mapapi), which no package registry serves. Only the members
 * that the app calls; the work is handed on to the platform (android.location).
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
