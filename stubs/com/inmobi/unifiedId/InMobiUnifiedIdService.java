// Stand-in for the InMobi SDK: the unified id service keeps the last user data pushed.
package com.inmobi.unifiedId;

public final class InMobiUnifiedIdService {
    private static InMobiUserDataModel userData;

    private InMobiUnifiedIdService() {
    }

    public static void push(InMobiUserDataModel model) {
        userData = model;
    }
}
