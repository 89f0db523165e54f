package evroria.app;

public final class R {
    private R() {}

    /** Generated drawable resource metadata. */
    public static final class drawable {
        public static int ic_launcher_background = 2131165280;
        public static int ic_launcher_foreground = 2131165281;
        public static int splash = 2131165297;
        public static int widget_bg = 2131165301;
        public static int widget_countdown_badge = 2131165302;
        public static int widget_pill_active = 2131165303;
        public static int widget_pill_normal = 2131165304;

        private drawable() {}
    }

    /** Generated id resource metadata. */
    public static final class id {
        public static int widget_app_title = 2131230915;
        public static int widget_chronometer = 2131230916;
        public static int widget_countdown_prefix = 2131230917;
        public static int widget_countdown_text = 2131230918;
        public static int widget_date_text = 2131230919;
        public static int widget_label_asar = 2131230920;
        public static int widget_label_isyak = 2131230921;
        public static int widget_label_maghrib = 2131230922;
        public static int widget_label_subuh = 2131230923;
        public static int widget_label_zohor = 2131230924;
        public static int widget_next_prayer_label = 2131230925;
        public static int widget_next_prayer_name = 2131230926;
        public static int widget_next_prayer_time = 2131230927;
        public static int widget_prayer_box_asar = 2131230928;
        public static int widget_prayer_box_isyak = 2131230929;
        public static int widget_prayer_box_maghrib = 2131230930;
        public static int widget_prayer_box_subuh = 2131230931;
        public static int widget_prayer_box_zohor = 2131230932;
        public static int widget_prayers_row = 2131230933;
        public static int widget_root = 2131230934;
        public static int widget_time_asar = 2131230935;
        public static int widget_time_isyak = 2131230936;
        public static int widget_time_maghrib = 2131230937;
        public static int widget_time_subuh = 2131230938;
        public static int widget_time_zohor = 2131230939;
        public static int widget_zone_name = 2131230940;

        private id() {}
    }

    /** Generated layout resource metadata. */
    public static final class layout {
        public static int activity_main = 2131427356;
        public static int widget_prayer_schedule = 2131427373;

        private layout() {}
    }

    /** Generated mipmap resource metadata. */
    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {}
    }

    /** Generated string resource metadata. */
    public static final class string {
        public static int app_name = 2131558428;
        public static int custom_url_scheme = 2131558436;
        public static int package_name = 2131558438;
        public static int title_activity_main = 2131558441;
        public static int widget_description = 2131558442;
        public static int widget_name = 2131558443;

        private string() {}
    }

    /** Generated style resource metadata. */
    public static final class style {
        public static int AppTheme = 2131623941;
        public static int AppTheme_NoActionBar = 2131623942;
        public static int AppTheme_NoActionBarLaunch = 2131623943;

        private style() {}
    }

    /** Generated color resource metadata. */
    public static final class color {
        public static int ic_launcher_background = 2131034168;

        private color() {}
    }

    /** Generated xml resource metadata. */
    public static final class xml {
        public static int prayer_widget_info = 2131755011;
        public static int file_paths = 2131755009;
        public static int config = 2131755008;

        private xml() {}
    }
}
