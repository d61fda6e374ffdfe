/*
 * A process-wide singleton that forwards typed remote-config lookups to a Listener supplied by the
 * host; with no listener set, every getter returns the caller's default. getFloatArrayForKey
 * builds on the string getter to parse comma-separated floats.
 */
package com.ixnotia.admediation;

import android.text.TextUtils;

public class DGAdRemoteConfig {
    private Listener mListener;
    private static DGAdRemoteConfig mInstance;

    public interface Listener {
        boolean getBoolForKey(String key, boolean defaultValue);

        int getIntForKey(String key, int defaultValue);

        double getDoubleForKey(String key, double defaultValue);

        String getStringForKey(String key, String defaultValue);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    synchronized public static DGAdRemoteConfig getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdRemoteConfig();
        }

        return mInstance;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean getBoolForKey(String key, boolean defaultValue) {
        // mListener is read once into a local, so a setListener(null) between the check and the
        // call cannot leave the call on a null reference.
        Listener listener = mListener;
        if (listener != null) {
            return listener.getBoolForKey(key, defaultValue);
        }
        return defaultValue;
    }

    public int getIntForKey(String key, int defaultValue) {
        Listener listener = mListener;
        if (listener != null) {
            return listener.getIntForKey(key, defaultValue);
        }
        return defaultValue;
    }

    public double getDoubleForKey(String key, double defaultValue) {
        Listener listener = mListener;
        if (listener != null) {
            return listener.getDoubleForKey(key, defaultValue);
        }
        return defaultValue;
    }

    public String getStringForKey(String key, String defaultValue) {
        Listener listener = mListener;
        if (listener != null) {
            return listener.getStringForKey(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * A blank or empty value returns the default. Otherwise each comma-separated entry is trimmed
     * and parsed, so "1.5, 2" gives {1.5f, 2.0f}. If any entry fails to parse, including an empty
     * one as in "1,,2", the whole default is returned.
     */
    public float[] getFloatArrayForKey(String key, float[] defaultValue) {
        String value = getStringForKey(key, "").trim();
        if (!TextUtils.isEmpty(value)) {
            try {
                String[] values = value.split(",");
                float[] floatValue = new float[values.length];
                for (int i = 0; i < values.length; ++i) {
                    floatValue[i] = Float.parseFloat(values[i].trim());
                }
                return floatValue;
            } catch (NumberFormatException e) {
                // unparsable entry: fall back to the default
            }
        }

        return defaultValue;
    }
}
