/*
 * Answers device questions from the configuration's smallest screen width. There is one tablet
 * test at 600 dp, and the phone, mobile, compact, small-screen and collapse checks are all its
 * negation, so they always agree. getDeviceId reads the secure ANDROID_ID setting.
 */
package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * Device type and identity. A tablet has a smallest screen width of 600 dp or more; anything
 * smaller is a phone (mobile, compact, small screen), where the players cannot collapse.
 */
public class DeviceUtils {

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a device gets the same answer in
        // portrait and landscape; e.g. 411 dp is a phone and 800 dp is a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static boolean isMobile(Context context) {
        return !isTablet(context);
    }

    public static boolean isMobileDevice(Context context) {
        return !isTablet(context);
    }

    public static boolean isCompactDevice(Context context) {
        return !isTablet(context);
    }

    public static boolean isSmallScreen(Context context) {
        return !isTablet(context);
    }

    /** Phones never show the players' collapse and expand controls. */
    public static boolean isCollapseDisabled(Context context) {
        return !isTablet(context);
    }

    /** The device's Android id, which names the device in analytics session ids. */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // From Android 8 on, ANDROID_ID differs per app signing key and per user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
