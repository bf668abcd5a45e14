package li.yohan.library;

public final class R {
    private R() {}
    public static final class attr {
        private attr() {}
        public static final int speedRatio                           = 0x7f03025e;
    }
    public static final class string {
        private string() {}
        public static final int app_name                                                          = 0x7f0d0029;
    }
    public static final class styleable {
        private styleable() {}
        public static final int[] ParallaxViewPager = { 0x7f03025e };
        public static final int ParallaxViewPager_speedRatio = 0;
    }
}
