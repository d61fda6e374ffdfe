// Stand-in for the Adjust SDK (v4): an event the server refused.
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventFailure {
    public String eventToken;
    public JSONObject jsonResponse;
}
