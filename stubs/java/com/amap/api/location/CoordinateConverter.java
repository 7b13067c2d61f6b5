/* Stand-in for AMap's location SDK: distance on the sphere. */
package com.amap.api.location;

public class CoordinateConverter {

    /** Great-circle distance in metres (haversine, R = 6371000 m). */
    public static float calculateLineDistance(DPoint a, DPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
    }
}
