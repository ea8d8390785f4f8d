package com.lorvivio.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int colorPrimary = 0x7f060036;
        public static int iconBackground = 0x7f06007e;
        public static int iconBackgroundDark = 0x7f06007f;
        public static int notification_icon_color = 0x7f0603bb;
        public static int splashscreen_background = 0x7f0603cb;
    }

    public static final class drawable {
        private drawable() {}
        public static int assets_animations_splash3hero = 0x7f080077;
        public static int assets_animations_splash3heroposter = 0x7f080078;
        public static int assets_animations_splash4hero = 0x7f080079;
        public static int assets_animations_splash4heroposter = 0x7f08007a;
        public static int assets_course_network = 0x7f08007b;
        public static int assets_history_calendar = 0x7f08007c;
        public static int assets_history_curve = 0x7f08007d;
        public static int assets_history_flashcards = 0x7f08007e;
        public static int assets_history_network = 0x7f08007f;
        public static int assets_home_domainfinance = 0x7f080080;
        public static int assets_home_domainnetwork = 0x7f080081;
        public static int assets_icon = 0x7f080082;
        public static int assets_icondark = 0x7f080083;
        public static int assets_logoavatar = 0x7f080084;
        public static int assets_qubi_calendar = 0x7f080085;
        public static int assets_qubi_celebrate = 0x7f080086;
        public static int assets_qubi_facesmall = 0x7f080087;
        public static int assets_qubi_headphones = 0x7f080088;
        public static int assets_qubi_idle = 0x7f080089;
        public static int assets_qubi_idlelive = 0x7f08008a;
        public static int assets_qubi_idleliveposter = 0x7f08008b;
        public static int assets_qubi_papergrain = 0x7f08008c;
        public static int assets_qubi_phone = 0x7f08008d;
        public static int assets_qubi_pointing = 0x7f08008e;
        public static int assets_qubi_presenting = 0x7f08008f;
        public static int assets_qubi_proud = 0x7f080090;
        public static int assets_qubi_sad = 0x7f080091;
        public static int assets_qubi_sleeping = 0x7f080092;
        public static int assets_qubi_thinking = 0x7f080093;
        public static int assets_qubi_wavefloor = 0x7f080094;
        public static int assets_qubi_waving = 0x7f080095;
        public static int assets_tours_examstour = 0x7f080096;
        public static int assets_tours_examstourdark = 0x7f080097;
        public static int assets_tours_examstourdarkposter = 0x7f080098;
        public static int assets_tours_examstourposter = 0x7f080099;
        public static int assets_tours_groupstour = 0x7f08009a;
        public static int assets_tours_groupstourdark = 0x7f08009b;
        public static int assets_tours_groupstourdarkposter = 0x7f08009c;
        public static int assets_tours_groupstourposter = 0x7f08009d;
        public static int assets_tours_qubibuttontour = 0x7f08009e;
        public static int assets_tours_qubibuttontourdark = 0x7f08009f;
        public static int assets_tours_qubibuttontourdarkposter = 0x7f0800a0;
        public static int assets_tours_qubibuttontourposter = 0x7f0800a1;
        public static int assets_tours_reviewtour = 0x7f0800a2;
        public static int assets_tours_reviewtourdark = 0x7f0800a3;
        public static int assets_tours_reviewtourdarkposter = 0x7f0800a4;
        public static int assets_tours_reviewtourposter = 0x7f0800a5;
        public static int assets_tours_welcometour = 0x7f0800a6;
        public static int assets_tours_welcometourdark = 0x7f0800a7;
        public static int assets_tours_welcometourdarkposter = 0x7f0800a8;
        public static int assets_tours_welcometourposter = 0x7f0800a9;
        public static int ic_launcher_background = 0x7f080137;
        public static int node_modules_exporouter_assets_arrow_down = 0x7f0801d4;
        public static int node_modules_exporouter_assets_arrow_right = 0x7f0801d5;
        public static int node_modules_exporouter_assets_checkmark = 0x7f0801d6;
        public static int node_modules_exporouter_assets_error = 0x7f0801d7;
        public static int node_modules_exporouter_assets_file = 0x7f0801d8;
        public static int node_modules_exporouter_assets_forward = 0x7f0801d9;
        public static int node_modules_exporouter_assets_pkg = 0x7f0801da;
        public static int node_modules_exporouter_assets_reactnavigation_elements_backicon = 0x7f0801db;
        public static int node_modules_exporouter_assets_reactnavigation_elements_backiconmask = 0x7f0801dc;
        public static int node_modules_exporouter_assets_reactnavigation_elements_clearicon = 0x7f0801dd;
        public static int node_modules_exporouter_assets_reactnavigation_elements_closeicon = 0x7f0801de;
        public static int node_modules_exporouter_assets_reactnavigation_elements_searchicon = 0x7f0801df;
        public static int node_modules_exporouter_assets_sitemap = 0x7f0801e0;
        public static int node_modules_exporouter_assets_unmatched = 0x7f0801e1;
        public static int notification_icon = 0x7f0801e9;
        public static int rn_edit_text_material = 0x7f0801f7;
        public static int splashscreen_logo = 0x7f0801fe;
    }

    public static final class integer {
        private integer() {}
        public static int react_native_dev_server_port = 0x7f0b004a;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_dark = 0x7f100001;
        public static int ic_launcher_foreground = 0x7f100002;
        public static int ic_launcher_foreground_dark = 0x7f100003;
        public static int ic_launcher_monochrome = 0x7f100004;
        public static int ic_launcher_round = 0x7f100005;
    }

    public static final class raw {
        private raw() {}
        public static int assets_fonts_fredokabold = 0x7f120000;
        public static int assets_fonts_fredokamedium = 0x7f120001;
        public static int assets_fonts_fredokaregular = 0x7f120002;
        public static int assets_fonts_fredokasemibold = 0x7f120003;
        public static int assets_fonts_hankengroteskextrabold = 0x7f120004;
        public static int assets_fonts_hankengroteskmedium = 0x7f120005;
        public static int assets_fonts_hankengroteskregular = 0x7f120006;
        public static int assets_fonts_hankengrotesksemibold = 0x7f120007;
        public static int assets_sounds_bookclose = 0x7f120008;
        public static int assets_sounds_cardplace2 = 0x7f120009;
        public static int assets_sounds_chiplay2 = 0x7f12000a;
        public static int assets_sounds_confirmation003 = 0x7f12000b;
        public static int assets_sounds_error004 = 0x7f12000c;
        public static int assets_sounds_successchime = 0x7f12000d;
        public static int keep = 0x7f12000f;
        public static int node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular = 0x7f120010;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f13001f;
        public static int expo_runtime_version = 0x7f1300bb;
        public static int expo_splash_screen_resize_mode = 0x7f1300bc;
        public static int gcm_defaultSenderId = 0x7f1300cb;
        public static int google_api_key = 0x7f1300cf;
        public static int google_app_id = 0x7f1300d0;
        public static int google_crash_reporting_api_key = 0x7f1300d1;
        public static int google_storage_bucket = 0x7f1300d2;
        public static int project_id = 0x7f1301a7;
        public static int react_native_dev_server_ip = 0x7f1301ab;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f14000d;
        public static int Theme_App_SplashScreen = 0x7f14028a;
    }
}
