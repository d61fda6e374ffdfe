// Stand-in for the ThinkingData SDK (2.x): the properties it adds to every event.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDPresetProperties {
    private final JSONObject properties;

    TDPresetProperties(JSONObject properties) {
        this.properties = properties;
    }
}
