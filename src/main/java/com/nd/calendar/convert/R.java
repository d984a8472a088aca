package com.nd.calendar.convert;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020077;
    }
    public static final class string {
        public static final int app_name = 0x7f080076;
    }
    public static final class style {
        public static final int AppTheme = 0x7f09000f;
    }
}
