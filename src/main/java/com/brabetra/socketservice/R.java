package com.brabetra.socketservice;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
        public static final int navigation_drawer_width = 2130968578;
    }

    public static final class drawable {
        public static final int drawer_shadow = 2130837548;
        public static final int ic_drawer = 2130837564;
        public static final int ic_launcher = 2130837565;
    }

    public static final class id {
        public static final int action_settings = 2131296478;
        public static final int btn_SkyDance = 2131296299;
        public static final int btn_single_color = 2131296300;
        public static final int drawer_layout = 2131296297;
        public static final int linearLayout = 2131296298;
        public static final int section_label = 2131296433;
    }

    public static final class layout {
        public static final int activity_launch = 2130903046;
        public static final int activity_main = 2130903047;
        public static final int fragment_main = 2130903069;
        public static final int fragment_navigation_drawer = 2130903070;
    }

    public static final class menu {
        public static final int global = 2131230720;
        public static final int main = 2131230721;
    }

    public static final class string {
        public static final int action_example = 2131034120;
        public static final int action_settings = 2131034114;
        public static final int app_name = 2131034112;
        public static final int navigation_drawer_close = 2131034119;
        public static final int navigation_drawer_open = 2131034118;
        public static final int title_section1 = 2131034115;
        public static final int title_section2 = 2131034116;
        public static final int title_section3 = 2131034117;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }
}
