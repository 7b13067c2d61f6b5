/*
 * Formats dates and second counts as text.
 */
package com.hzy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and duration text.
 */
public class TimeUtils {

    /**
     * @return e.g. "2019-05-01 08:30:00"
     */
    public static String getDateTimeFromMillisecond(Long millisecond) {
        // Uses the device's default time zone; a null millisecond fails when unboxed.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millisecond));
    }

    /**
     * @return e.g. change(3725) = "1小时2分5秒"
     */
    public static String change(int second) {
        // Hours are not wrapped at 24, e.g. 90000 gives "25小时0分0秒".
        int h = second / 3600;
        int m = second % 3600 / 60;
        int s = second % 60;
        return h + "小时" + m + "分" + s + "秒";
    }

    /**
     * @return e.g. getTimes(3725) = "01:02:05"
     */
    public static String getTimes(int second) {
        int h = second / 3600;
        int m = second % 3600 / 60;
        int s = second % 60;
        // Each part is padded to two digits; a negative input gives negative parts, e.g. -5 gives
        // "00:00:-5".
        return String.format("%02d:%02d:%02d", h, m, s);
    }
}
