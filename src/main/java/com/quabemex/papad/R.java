package com.quabemex.papad;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int adUnitId = 2130968619;
        public static final int childEntranceType = 2130968790;
        public static final int expandable = 2130969073;
        public static final int transformable = 2130969983;
    }

    public static final class bool {
        private bool() {
        }

        public static final int isTablet = 2131034119;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_arrow_back_white_24dp = 2131230980;
    }

    public static final class id {
        private id() {
        }

        public static final int none = 2131362676;
        public static final int fade = 2131362241;
        public static final int up = 2131363329;
        public static final int down = 2131362170;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886109;
    }

    public static final class anim {
        private anim() {
        }

        public static final int fade_out = 2130772003;
        public static final int fade_in = 2130772002;
        public static final int slide_up = 2130772033;
        public static final int slide_down = 2130772026;
        public static final int slide_out_up = 2130772032;
        public static final int slide_out_down = 2130772029;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] BaseView = {
                R.attr.adUnitId, R.attr.childEntranceType, R.attr.expandable, R.attr.transformable
        };
        public static final int BaseView_adUnitId = 0;
        public static final int BaseView_childEntranceType = 1;
        public static final int BaseView_expandable = 2;
        public static final int BaseView_transformable = 3;
    }
}
