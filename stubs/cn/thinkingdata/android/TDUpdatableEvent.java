// Stand-in for the ThinkingData SDK (2.x): an event tracked as updatable.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDUpdatableEvent extends ThinkingAnalyticsEvent {
    public TDUpdatableEvent(String eventName, JSONObject properties, String eventId) {
        super(eventName, properties, eventId);
    }

    @Override
    String kind() {
        return "updatable";
    }
}
