/* Stand-in for AMap's location SDK: one position fix with its address. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** Type of a fix from satellites. */
    static final int LOCATION_TYPE_GPS = 1;

    private final int errorCode;
    private final String errorInfo;
    private final String address;
    private final String adCode;
    private final int locationType;

    /** A successful GPS fix. */
    AMapLocation(Location fix, String address, String adCode) {
        super(fix);
        this.errorCode = 0;
        this.errorInfo = "success";
        this.address = address;
        this.adCode = adCode;
        this.locationType = LOCATION_TYPE_GPS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getAdCode() {
        return adCode;
    }

    public int getLocationType() {
        return locationType;
    }
}
