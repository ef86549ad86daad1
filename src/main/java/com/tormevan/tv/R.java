package com.tormevan.tv;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}
        public static int live_player_view = 0x7f09000d;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0c0001;
    }

    public static final class style {
        private style() {}
        public static int Theme_TormevanTv = 0x7f0d002d;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;
    }

    public static final class drawable {
        private drawable() {}
        public static int banner_tv = 0x7f050001;
        public static int logo_tormevan = 0x7f050057;
    }
}
