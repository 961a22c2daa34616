package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Stand-in for the old Weibo SDK's utilities (no registry here serves the SDK).
 */
public final class Utility {

    private Utility() {
    }

    /** A new random id for each call. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
