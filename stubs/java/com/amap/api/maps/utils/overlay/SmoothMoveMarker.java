/* Stand-in for AMap's map SDK (renderer): a marker that moves along points; jumps to the end. */
package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class SmoothMoveMarker {
    private final AMap map;
    private BitmapDescriptor descriptor;
    private List<LatLng> points = new ArrayList<LatLng>();
    /** Seconds. */
    private int totalDuration;
    private Marker marker;

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /** Puts the marker on the map at the first point. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(this.points.get(0)).icon(descriptor));
        } else {
            marker.setPosition(this.points.get(0));
        }
    }

    public void setTotalDuration(int seconds) {
        totalDuration = seconds;
    }

    /** No animation: the marker goes straight to the last point. */
    public void startSmoothMove() {
        marker.setPosition(points.get(points.size() - 1));
    }
}
