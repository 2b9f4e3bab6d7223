package com.selrelio.adhan5;

public final class R {
    public static final class drawable {
        public static final int ic_bgd = 0x7f010000;
        public static final int ic_fg = 0x7f010001;
        public static final int ic_stat = 0x7f010002;
        public static final int notif_logo = 0x7f010003;
        public static final int splash = 0x7f010004;
        public static final int zz_ic_bgd__0 = 0x7f010005;
        public static final int zz_ic_bgd__1 = 0x7f010006;
        public static final int zz_ic_fg__0 = 0x7f010007;
        public static final int zz_ic_fg__1 = 0x7f010008;
        public static final int zz_ic_fg__2 = 0x7f010009;
        public static final int zz_ic_fg__3 = 0x7f01000a;
        public static final int zz_ic_fg__4 = 0x7f01000b;
        public static final int zz_ic_fg__5 = 0x7f01000c;
        public static final int zz_ic_fg__6 = 0x7f01000d;
    }
    public static final class id {
        public static final int widget_cd = 0x7f020000;
        public static final int widget_city = 0x7f020001;
        public static final int widget_label = 0x7f020002;
        public static final int widget_prayer = 0x7f020003;
        public static final int widget_root = 0x7f020004;
        public static final int widget_time = 0x7f020005;
    }
    public static final class layout {
        public static final int widget_next = 0x7f030000;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f040000;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int widget_desc = 0x7f050001;
    }
    public static final class style {
        public static final int AppTheme = 0x7f060000;
        public static final int SplashTheme = 0x7f060001;
    }
    public static final class xml {
        public static final int widget_info = 0x7f070000;
    }
}
