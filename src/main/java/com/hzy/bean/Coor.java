package com.hzy.bean;

/**
 * One point of a patrol path or river outline. Gson writes and reads it as {"lon","lat","ele"}.
 */
public class Coor {

    private double lon;
    private double lat;
    private double ele;

    public Coor(double lon, double lat, double ele) {
        this.lon = lon;
        this.lat = lat;
        this.ele = ele;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }
}
