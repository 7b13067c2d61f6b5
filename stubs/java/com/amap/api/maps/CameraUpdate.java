/* Stand-in for AMap's map SDK (renderer): a camera change, applied at once by AMap. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** New centre, or null to keep it. */
    LatLng target;
    /** New zoom, or NaN to keep it. */
    float zoom = Float.NaN;
    /** Bounds to fit (with padding in pixels), or null. */
    LatLngBounds bounds;
    int padding;

    void applyTo(AMap map) {
        if (bounds == null) {
            map.setCamera(target, zoom);
            return;
        }
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        // Web-Mercator with 256-px tiles: the world is 256 * 2^zoom pixels wide and high.
        double dx = Math.abs(ne.longitude - sw.longitude) / 360;
        double dy = Math.abs(mercatorY(ne.latitude) - mercatorY(sw.latitude));
        double w = map.getMapView().getWidth() - 2 * padding;
        double h = map.getMapView().getHeight() - 2 * padding;
        double fit = Math.min(log2(w / (256 * dx)), log2(h / (256 * dy)));
        // No size yet (or a single point): keep the zoom.
        float newZoom = Double.isNaN(fit) || Double.isInfinite(fit) ? Float.NaN : (float) fit;
        map.setCamera(centre, newZoom);
    }

    /** Mercator y of a latitude, 0 at the top and 1 at the bottom of the world. */
    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
