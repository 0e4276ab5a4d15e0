/*
 * Stand-in for com.baidu.mapapi.model.LatLng of the Baidu map SDK, which no registry serves:
 * a point in degrees, as the navigation stand-in needs it.
 */
package com.baidu.mapapi.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
