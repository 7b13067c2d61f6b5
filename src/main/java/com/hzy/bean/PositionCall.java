package com.hzy.bean;

/**
 * The position answer sent to the page as JSON (address, addressCode, lat, lon, te1 = phone
 * number).
 */
public class PositionCall {

    private String address;
    private String addressCode;
    private double lat;
    private double lon;
    private String te1;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setTe1(String te1) {
        this.te1 = te1;
    }
}
