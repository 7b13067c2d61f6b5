package com.hzy.utils;

import com.hysw.hzy.android.xin.R;

/**
 * Map icons of the points of interest.
 */
public class ImageUtils {

    /**
     * @return the drawable id for the interest type
     */
    public static int getInterestImage(String type) {
        if ("排污口".equals(type)) {
            return R.drawable.interest_outfall;
        } else if ("河长牌".equals(type)) {
            return R.drawable.interest_sign;
        } else if ("水工建筑物".equals(type)) {
            return R.drawable.interest_building;
        }
        return R.drawable.interest_default;
    }
}
