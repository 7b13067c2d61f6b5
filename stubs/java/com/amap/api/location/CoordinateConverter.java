/* Stand-in for AMap's location SDK: distance on the sphere, as the map SDK stand-in computes it. */
package com.amap.api.location;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {

    /** Great-circle distance in metres. */
    public static float calculateLineDistance(DPoint a, DPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }
}
