/*
 * Holds fixed integer resource identifiers, grouped into nested classes by resource kind, together
 * with the activity class used as the launch target, so other code can refer to them from one
 * place. The values are literals, so any change to the resources they name needs a matching edit
 * here.
 */
package com.ixnotia.android;

import com.ixnotia.android.unity.UnityPlayerActivity;

public final class Res {

    /**
     * Kept as a Class object, so changing the launch activity means editing only this line.
     */
    public static final Class<?> launchActivityCls = UnityPlayerActivity.class;

    public static final class drawable {
        public static final int app_icon = 2131689472;
        public static final int ic_notification_small = 2131231091;
    }

    public static final class layout {
        public static final int notification = 2131558589;
    }

    public static final class string {
        public static final int app_name = 2131886177;
        public static final int default_notification_channel_id = 2131886284;
        public static final int default_notification_channel_name = 2131886285;
        public static final int ic_color_notification_small = 2131886320;
        public static final int tip_waiting = 2131886400;
        public static final int dlg_iab_notice = 2131886291;
        public static final int dlg_iab_ok = 2131886292;
        public static final int dlg_iab_not_support = 2131886290;
    }

    public static final class id {
        public static final int notification_contentView = 2131362422;
    }
}
