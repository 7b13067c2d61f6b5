/* Stand-in for AMap's map SDK (renderer): a marker on the map, kept, not drawn. */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap.InfoWindowAdapter windows;
    private LatLng position;
    private final BitmapDescriptor icon;
    private Object object;
    private String title;
    private String snippet;
    private boolean visible = true;
    /** The shown info window's view, null while hidden. */
    private View infoWindow;

    /** Takes the options' state at this moment; windows gives the info window view. */
    public Marker(MarkerOptions options, AMap.InfoWindowAdapter windows) {
        this.windows = windows;
        this.position = options.position;
        this.icon = options.icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        infoWindow = windows.getInfoWindow(this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }
}
