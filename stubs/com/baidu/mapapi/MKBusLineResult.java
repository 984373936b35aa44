/*
 * Stand-in for the map SDK (com.baidu.mapapi), which no package registry serves. Only the members
 * that the app calls; the work is handed on to the platform (android.location).
 */
package com.baidu.mapapi;

/** A search result that the stand-in never produces: the app only asks for addresses. */
public class MKBusLineResult {
}
