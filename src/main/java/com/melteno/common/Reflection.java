package com.melteno.common;

import java.lang.reflect.Method;

/**
 * Reads hidden platform values through reflection.
 */
public final class Reflection {

    private Reflection() {
    }

    /**
     * Returns the system property, or null when it cannot be read.
     */
    public static String getProp(String key) {
        try {
            // The class is not in the public SDK, so it is looked up by name; any failure, from a
            // missing class to a refused call, gives null.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
