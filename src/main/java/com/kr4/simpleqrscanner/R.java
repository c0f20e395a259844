package com.kr4.simpleqrscanner;

public final class R {
    public static final class color {
        public static final int viewfinder_border=0x7f0400f4;
        public static final int viewfinder_laser=0x7f0400f6;
        public static final int viewfinder_mask=0x7f0400f7;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f06009f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0008;
        public static final int AppTheme=0x7f0c0009;
    }
    public static final class string {
        public static final int app_name=0x7f0b001f;
    }
}
