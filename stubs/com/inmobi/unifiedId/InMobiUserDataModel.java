// Stand-in for the InMobi SDK: user data for the unified id service.
package com.inmobi.unifiedId;

import java.util.HashMap;

public class InMobiUserDataModel {
    final HashMap<String, String> extras;

    InMobiUserDataModel(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public static class Builder {
        private HashMap<String, String> extras = new HashMap<>();

        public Builder extras(HashMap<String, String> extras) {
            this.extras = new HashMap<>(extras);
            return this;
        }

        public InMobiUserDataModel build() {
            return new InMobiUserDataModel(extras);
        }
    }
}
