/*
 * Stand-in for the map SDK (com.baidu.mapapi), which no package registry serves. Only the members
 * that the app calls; the work is handed on to the platform (android.location).
 */
package com.baidu.mapapi;

/** A point in integer microdegrees. */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
