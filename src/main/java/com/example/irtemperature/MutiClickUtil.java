package com.example.irtemperature;

/**
 * Tells a double click apart from a new click.
 */
public class MutiClickUtil {
    // Calls closer together than this many milliseconds count as one double click.
    private static final long INTERVAL = 500;
    private static long lastClickTime = 0;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < INTERVAL;
        lastClickTime = time;
        return fast;
    }
}
