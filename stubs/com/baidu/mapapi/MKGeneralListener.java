/*
 * Stand-in for the map SDK (com.baidu.mapapi), which no package registry serves. Only the members
 * that the app calls; the work is handed on to the platform (android.location).
 */
package com.baidu.mapapi;

/**
 * Lacks the SDK interface's onGetNetworkState callback.
 */
public interface MKGeneralListener {
    /** The map key check: this stand-in has no key service, so it always reports a refusal. */
    void onGetPermissionState(int error);
}
