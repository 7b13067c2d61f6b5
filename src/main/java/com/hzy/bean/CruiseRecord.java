/*
 * An immutable value for one patrol record: every field is set in the constructor and exposed only
 * through getters, so a record cannot change once built. It holds the record type, description and
 * content, a position, an address text and two identifiers.
 */
package com.hzy.bean;

/**
 * One record added during a patrol. The field names are the keys of the "cruiseRecords" JSON.
 */
public class CruiseRecord {

    private String typeMessage;
    private String description;
    private String content;
    private double lon;
    private double lat;
    private double ele;
    private String address;
    /**
     * A primitive int, so it is never null and reads 0 only if 0 was passed.
     */
    private int concernId;
    private String instanceId;

    /**
     * Position arguments come lon, lat, ele in that order; passing lat first silently stores a
     * swapped position with no error.
     */
    public CruiseRecord(String typeMessage, String description, String content, double lon, double lat,
                        double ele, String address, int concernId, String instanceId) {
        this.typeMessage = typeMessage;
        this.description = description;
        this.content = content;
        this.lon = lon;
        this.lat = lat;
        this.ele = ele;
        this.address = address;
        this.concernId = concernId;
        this.instanceId = instanceId;
    }

    public String getTypeMessage() {
        return typeMessage;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public double getEle() {
        return ele;
    }

    public String getAddress() {
        return address;
    }

    public int getConcernId() {
        return concernId;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
