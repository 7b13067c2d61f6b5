package com.hzy.utils;

import java.util.List;

public class ListUtils {

    /**
     * @return the smallest value, or Float.MAX_VALUE for an empty list
     */
    public static float getMin(List<Float> list) {
        float min = Float.MAX_VALUE;
        for (Float value : list) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }
}
