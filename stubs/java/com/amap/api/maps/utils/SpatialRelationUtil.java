/* Stand-in for AMap's map SDK: nearest point on a line. */
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {

    /**
     * The segment of points nearest to point: its start index and the nearest point on it
     * (planar on longitude/latitude). Null with fewer than two points.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        Pair<Integer, LatLng> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(i + 1);
            double dx = b.longitude - a.longitude;
            double dy = b.latitude - a.latitude;
            double lengthSq = dx * dx + dy * dy;
            double t = lengthSq == 0 ? 0
                    : ((point.longitude - a.longitude) * dx + (point.latitude - a.latitude) * dy) / lengthSq;
            t = Math.max(0, Math.min(1, t));
            double lon = a.longitude + t * dx;
            double lat = a.latitude + t * dy;
            double distance = (point.longitude - lon) * (point.longitude - lon)
                    + (point.latitude - lat) * (point.latitude - lat);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Pair<Integer, LatLng>(i, new LatLng(lat, lon));
            }
        }
        return best;
    }
}
