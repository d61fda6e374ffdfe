// Stand-in for the ThinkingData SDK (2.x): an event tracked as first.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDFirstEvent extends ThinkingAnalyticsEvent {
    public TDFirstEvent(String eventName, JSONObject properties) {
        super(eventName, properties, null);
    }

    @Override
    String kind() {
        return "first";
    }
}
