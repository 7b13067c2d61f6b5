/* Stand-in for AMap's map SDK (renderer): keeps what the app adds to the map; draws nothing. */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, lines, tile layers, listeners and the camera in memory only; unlike the SDK, it
 * draws nothing and sends no taps to the click listeners.
 */
public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
    /** Camera; starts over Beijing at zoom 10. */
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;

    /** Markers ask this for their info window; it passes on to the adapter set at that time. */
    private final InfoWindowAdapter windows = new InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            return infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, windows);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    public CameraPosition getCameraPosition() {
        return CameraPosition.fromLatLngZoom(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(this);
    }

    /** No animation: the camera is where it ends at once. */
    public void animateCamera(CameraUpdate update) {
        update.applyTo(this);
    }

    /** Sets the camera (zoom NaN keeps the zoom) and reports the finished move. */
    void setCamera(LatLng newTarget, float newZoom) {
        if (newTarget != null) {
            target = newTarget;
        }
        if (!Float.isNaN(newZoom)) {
            zoom = newZoom;
        }
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChangeFinish(getCameraPosition());
        }
    }

    MapView getMapView() {
        return mapView;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /**
     * Only stored here, whereas the SDK shows the location layer on the map.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
