package com.hzy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The coordinate service reply {"data":[[{"lat":..,"lon":..}, ...], ...]}: one list of points per
 * river outline.
 */
public class RiverCoorList {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * "data" is a JSON array of outlines, so it is read straight into a list.
     */
    public static class Data extends ArrayList<List<Coor>> {

        public List<List<Coor>> getCoors() {
            return this;
        }
    }
}
