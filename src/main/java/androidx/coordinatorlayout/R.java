package androidx.coordinatorlayout;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int coordinatorLayoutStyle = 2130903373;

        public static int statusBarBackground = 2130904055;

        public static int keylines = 2130903655;

        public static int layout_anchor = 2130903667;

        public static int layout_keyline = 2130903729;

        public static int layout_anchorGravity = 2130903668;

        public static int layout_behavior = 2130903669;

        public static int layout_dodgeInsetEdges = 2130903718;

        public static int layout_insetEdge = 2130903728;
    }

    public static final class id {
        private id() {}

        public static int left = 2131231018;

        public static int end = 2131230944;

        public static int right = 2131231160;

        public static int start = 2131231216;

        public static int bottom = 2131230817;

        public static int top = 2131231265;

        public static int none = 2131231107;
    }

    public static final class style {
        private style() {}

        public static int Widget_Support_CoordinatorLayout = 2131887201;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] CoordinatorLayout = { 2130903655, 2130904055 };

        public static int CoordinatorLayout_keylines = 0;

        public static int CoordinatorLayout_statusBarBackground = 1;

        public static int[] CoordinatorLayout_Layout = { 16842931, 2130903667, 2130903668, 2130903669, 2130903718, 2130903728, 2130903729 };

        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;

        public static int CoordinatorLayout_Layout_layout_anchor = 1;

        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;

        public static int CoordinatorLayout_Layout_layout_behavior = 3;

        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;

        public static int CoordinatorLayout_Layout_layout_keyline = 6;
    }
}
