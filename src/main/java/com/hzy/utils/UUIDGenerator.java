package com.hzy.utils;

import java.util.UUID;

public class UUIDGenerator {

    /**
     * @return a random UUID as 32 hex digits, without dashes
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
