package com.example.myapplicationAIO;

public final class R {
    private R() {
    }

    public static final class string {
        public static int about = 0x7f090000;
        public static int app_name = 0x7f090001;
        public static int export_config = 0x7f090002;
        public static int import_config = 0x7f090003;

        private string() {
        }
    }

    public static final class color {
        public static int black = 0x7f020002;
        public static int white = 0x7f02000f;
        public static int ic_launcher_background = 0x7f020005;
        public static int purple_200 = 0x7f020008;
        public static int purple_500 = 0x7f020009;
        public static int purple_700 = 0x7f02000a;
        public static int teal_200 = 0x7f02000b;
        public static int teal_700 = 0x7f02000c;

        private color() {
        }
    }

    public static final class drawable {
        public static int donation_qr_code = 0x7f040001;
        public static int ic_launcher_background = 0x7f040008;
        public static int ic_launcher_foreground = 0x7f040009;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_foreground = 0x7f080001;
        public static int ic_launcher_round = 0x7f080002;

        private mipmap() {
        }
    }

    public static final class style {
        public static int Theme_MyApplicationAllInOne = 0x7f0a0009;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;

        private xml() {
        }
    }
}
