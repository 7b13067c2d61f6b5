/* Stand-in for AMap's location SDK: fixes from Android's GPS provider, addresses from Geocoder. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

/**
 * Unlike the AMap SDK, which can also use network positioning, this stub listens only to Android's
 * GPS provider and reads only the option's interval.
 */
public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    /** Turns each GPS fix into an AMapLocation for the listener. */
    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            String address = "";
            String adCode = "";
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address first = found.get(0);
                    if (first.getAddressLine(0) != null) {
                        address = first.getAddressLine(0);
                    }
                    if (first.getPostalCode() != null) {
                        // The postal code stands in for adCode here, whereas the SDK gives an
                        // administrative area code.
                        adCode = first.getPostalCode();
                    }
                }
            } catch (Exception e) {
                address = "";
            }
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(fix, address, adCode));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0, gps,
                Looper.getMainLooper());
    }

    public void stopLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(gps);
    }

    public void onDestroy() {
        stopLocation();
    }
}
