/* Stand-in for AMap's map SDK (renderer): a line on the map, kept, not drawn. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only copies the options; the SDK's Polyline also has setters and remove().
 */
public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final float zIndex;
    private final boolean dottedLine;
    private final boolean useTexture;
    private final List<BitmapDescriptor> customTextureList;
    private final List<Integer> customTextureIndex;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<LatLng>(options.points);
        width = options.width;
        color = options.color;
        zIndex = options.zIndex;
        dottedLine = options.dottedLine;
        useTexture = options.useTexture;
        customTextureList = options.customTextureList;
        customTextureIndex = options.customTextureIndex;
    }
}
