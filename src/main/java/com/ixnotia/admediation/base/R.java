package com.ixnotia.admediation.base;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int autosize_text = 2130903042;

        private array() {
        }
    }

    public static final class drawable {
        public static final int ad = 2131230809;
        public static final int alertdialog_single_selector = 2131230856;
        public static final int consent_background = 2131231054;
        public static final int consent_background_gray = 2131231055;
        public static final int consent_background_white = 2131231056;
        public static final int cta = 2131231057;
        public static final int ui_x = 2131231479;
        private drawable() {
        }
    }

    public static final class id {
        public static final int content_text = 2131362034;
        public static final int content_title = 2131362035;
        public static final int native_ad_bar = 2131362391;
        public static final int native_ad_flag = 2131362394;
        public static final int native_cta = 2131362402;
        public static final int native_header = 2131362403;
        public static final int native_icon_image = 2131362404;
        public static final int native_mediaLayout = 2131362406;
        public static final int native_middle = 2131362407;
        public static final int native_privacy_information_icon_image = 2131362409;
        public static final int native_tails = 2131362410;
        public static final int native_text = 2131362411;
        public static final int native_title = 2131362412;
        public static final int ppWebView = 2131362469;
        public static final int pp_close_button = 2131362470;
        public static final int pp_main_bg = 2131362471;
        public static final int pp_title_textview = 2131362472;
        public static final int topbar = 2131362631;
        private id() {
        }
    }

    public static final class layout {
        public static final int consent = 2131558501;
        public static final int dg_spread_privacy_policy = 2131558506;
        public static final int native_ad_compat = 2131558579;
        public static final int native_ad_compat_fb = 2131558580;
        public static final int native_ad_full = 2131558582;
        public static final int native_ad_full_fb = 2131558583;
        public static final int native_ad_layout = 2131558584;
        public static final int native_ad_layout_fb = 2131558585;
        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886177;
        public static final int consent_ok = 2131886275;
        public static final int consent_pp = 2131886276;
        public static final int consent_terms = 2131886277;
        public static final int consent_text = 2131886278;
        public static final int consent_title = 2131886279;
        public static final int des_img = 2131886287;
        public static final int privacy_policy = 2131886366;
        public static final int terms_of_service = 2131886399;
        private string() {
        }
    }

    public static final class style {
        public static final int consent_dialog = 2131952128;
        public static final int spread_dialog = 2131952157;

        private style() {
        }
    }
}
