package com.unity3d.privacy;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int background = 2131230810;
    }

    public static final class id {
        private id() {
        }

        public static final int agreeBtn = 2131296332;

        public static final int llBtns = 2131296916;

        public static final int rejectBtn = 2131297074;

        public static final int texPrivacy = 2131297203;

        public static final int topPanel = 2131297224;

        public static final int tvHand = 2131297238;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_privacy = 2131492892;
    }

    public static final class string {
        private string() {
        }

        public static final int privacyUrl = 2131755130;
    }

    public static final class style {
        private style() {
        }

        public static final int PrivacyTheme = 2131820731;
    }
}
