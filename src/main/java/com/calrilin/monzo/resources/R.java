package com.calrilin.monzo.resources;

public final class R {
    private R() //ctor
    {
    }

    public static final class string {
        private string() //ctor
        {
        }

        public static final int mf_google_play_billing_v3_activity_name = 0x7f0c003b;
    }

    public static final class drawable {
        private drawable() {
        } //ctor

        public static final int app_icon = 0x7f060056;
        public static final int app_icon_round = 0x7f060057;
        public static final int icon_notification = 0x7f060075;
        public static final int messenger_invite = 0x7f060076;

    }
}
