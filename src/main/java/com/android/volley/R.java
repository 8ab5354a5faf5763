package com.android.volley;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int photo_preview_size = 2131165380;
        public static final int photo_crop_stroke_width;
        public static final int photo_crop_width;

        private dimen() {
        }

        static {
            photo_crop_stroke_width = 2131165378;
            photo_crop_width = 2131165379;
        }
    }


    public static final class color {
        public static final int solid_black = 2131099804;
        public static final int photo_crop_dim_color;
        public static final int photo_crop_highlight_color;

        private color() {
        }

        static {
            photo_crop_dim_color = 2131099786;
            photo_crop_highlight_color = 2131099787;
        }
    }


    public static final class string {
        public static final int auth_failed;
        public static final int generic_error;
        public static final int generic_server_down;
        public static final int generic_server_timeout;
        public static final int no_internet;
        public static final int no_network_connection;
        public static final int parsing_failed;

        private string() {
        }

        static {
            auth_failed = 2131755098;
            generic_error = 2131755203;
            generic_server_down = 2131755204;
            generic_server_timeout = 2131755205;
            no_internet = 2131755264;
            no_network_connection = 2131755266;
            parsing_failed = 2131755284;
        }
    }
}
