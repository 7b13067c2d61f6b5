/* Stand-in for AMap's map SDK (renderer): a tile layer on the map, kept, not drawn. */
package com.amap.api.maps.model;

import java.util.List;

public final class TileOverlay {
    /** The map's list of tile layers, which holds this one until remove(). */
    private final List<TileOverlay> onMap;
    private final TileOverlayOptions options;

    public TileOverlay(List<TileOverlay> onMap, TileOverlayOptions options) {
        this.onMap = onMap;
        this.options = options;
    }

    public void remove() {
        onMap.remove(this);
    }
}
