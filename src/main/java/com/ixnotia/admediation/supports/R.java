package com.ixnotia.admediation.supports;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static final int native_mopub_video_layout = 2131558587;
        public static final int fyber_banner = 2131558512;
    }

    public static final class id {
        private id() {
        }

        public static final int native_header = 2131362403;
        public static final int native_title = 2131362412;
        public static final int native_text = 2131362411;
        public static final int native_cta = 2131362402;
        public static final int native_icon_image = 2131362404;
        public static final int native_privacy_information_icon_image = 2131362409;
        public static final int native_tails = 2131362410;
        public static final int native_middle = 2131362407;
        public static final int inneractive_ad_layout = 2131362162;

    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886177;
    }
}
