// Stand-in for the ThinkingData SDK (2.x): an event tracked as overwritable.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDOverWritableEvent extends ThinkingAnalyticsEvent {
    public TDOverWritableEvent(String eventName, JSONObject properties, String eventId) {
        super(eventName, properties, eventId);
    }

    @Override
    String kind() {
        return "overwritable";
    }
}
