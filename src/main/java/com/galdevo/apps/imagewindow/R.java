package com.galdevo.apps.imagewindow;

public final class R {
    public static final class attr {
        public static final int close_color = 0x7f010100;
        public static final int close_icon = 0x7f010103;
        public static final int close_margin = 0x7f0100ff;
        public static final int close_size = 0x7f0100fe;
        public static final int corner_radius = 0x7f010101;
        public static final int image_margin = 0x7f010102;
    }
    public static final class drawable {
        public static final int close_button_drawable = 0x7f020060;
        // aapt resource value: 0x7f0200a2
        public static final int ic_action_close = 0x7f0200a2;
    }
    public static final class id {
        // aapt resource value: 0x7f0e0004
        public static final int closeId = 0x7f0e0004;
    }
    public static final class styleable {
        public static final int ImageWindow_close_color = 0x00000002;
        public static final int ImageWindow_close_icon = 0x00000005;
        public static final int ImageWindow_close_margin = 0x00000001;
        public static final int ImageWindow_close_size = 0x00000000;
        public static final int ImageWindow_corner_radius = 0x00000003;
        public static final int ImageWindow_image_margin = 0x00000004;
        public static final int[] ImageWindow = {
                0x7f0100fe, 0x7f0100ff, 0x7f010100, 0x7f010101,
                0x7f010102, 0x7f010103
        };
    }
}
