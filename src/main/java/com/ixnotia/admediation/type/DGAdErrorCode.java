/*
 * Lists reasons an ad failed to load or play, each with a readable message. toString returns the
 * message instead of the constant name, so NO_FILL prints as "No ads found." in logs and string
 * concatenation.
 */
package com.ixnotia.admediation.type;

public enum DGAdErrorCode {
    NO_FILL("No ads found."),
    NETWORK_TIMEOUT("Third-party network failed to respond in a timely manner."),
    NETWORK_INVALID_STATE("Third-party network failed due to invalid internal state."),
    NO_CONNECTION("No internet connection detected."),
    SERVER_ERROR("Unable to connect to the ad server."),
    TOO_MANY_REQUESTS("Too many requests to the ad network."),
    ADAPTER_NOT_FOUND("Unable to find the adapter."),
    ADAPTER_CONFIGURATION_ERROR("Adapter configuration error."),
    VIDEO_NOT_AVAILABLE("No video loaded for the ad unit."),
    VIDEO_PLAYBACK_ERROR("Error playing a video."),
    INTERNAL_ERROR("Unable to serve ad due to invalid internal state."),
    UNSPECIFIED("Unspecified error.");

    private final String mMessage;

    DGAdErrorCode(String message) {
        mMessage = message;
    }

    /**
     * name() still gives the constant name; use it wherever a code is matched by name.
     */
    @Override
    public String toString() {
        return mMessage;
    }
}
