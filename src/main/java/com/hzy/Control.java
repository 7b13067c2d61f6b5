/*
 * Holds one shared, process-wide instance of the app's runtime state: the last resolved position,
 * settings the page saved, the river outlines and two flags. Every reader and writer goes through
 * getInstance, so a value set by one screen, plugin or service is what the others read next.
 * ShowImage sets imagePosition before starting ImagePagerActivity, which reads it in onCreate, and
 * UpdateService clears downLoadingAPK when its download ends. Only the two flags are volatile; the
 * other fields have no synchronization.
 */
package com.hzy;

import org.json.JSONArray;

/**
 * Process-wide state shared by the plugins and screens: the last position, the project settings
 * saved by the page, the river outlines and a few flags.
 */
public class Control {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static final Control INSTANCE = new Control();

    private String address;
    private String addressCode;
    /**
     * lat and lon read 0.0 until a position is first set.
     */
    private double lat;
    private double lon;
    private String userMessage;
    private String qqslBucket;
    private String qqslImageBucket;
    private String regionCode;
    private String appUrl;
    /** "location" for local file paths, anything else for web addresses. */
    private String imagePosition;
    /**
     * Volatile because UpdateService clears this from its worker thread while other threads read
     * it.
     */
    private volatile boolean downLoadingAPK;
    private volatile boolean threadFlag;
    /** River outlines, one JSONArray of {lat, lon} points per outline. */
    private JSONArray coors = new JSONArray();

    private Control() {
    }

    public static Control getInstance() {
        return INSTANCE;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public String getQqslBucket() {
        return qqslBucket;
    }

    public void setQqslBucket(String qqslBucket) {
        this.qqslBucket = qqslBucket;
    }

    public String getQqslImageBucket() {
        return qqslImageBucket;
    }

    public void setQqslImageBucket(String qqslImageBucket) {
        this.qqslImageBucket = qqslImageBucket;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getImagePosition() {
        return imagePosition;
    }

    public void setImagePosition(String imagePosition) {
        this.imagePosition = imagePosition;
    }

    public boolean isDownLoadingAPK() {
        return downLoadingAPK;
    }

    public void setDownLoadingAPK(boolean downLoadingAPK) {
        this.downLoadingAPK = downLoadingAPK;
    }

    public boolean isThreadFlag() {
        return threadFlag;
    }

    public void setThreadFlag(boolean threadFlag) {
        this.threadFlag = threadFlag;
    }

    public JSONArray getCoors() {
        return coors;
    }

    public void setCoors(JSONArray coors) {
        this.coors = coors;
    }
}
