package com.hzy.utils;

import java.io.File;

public class SizeUtils {

    /**
     * @return the file's size in bytes, 0 when it does not exist
     */
    public static long getFileSizes(File file) throws Exception {
        return file.length();
    }
}
