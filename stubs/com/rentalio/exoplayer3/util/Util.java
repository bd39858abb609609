// Stand-in for ExoPlayer 2.9's util.Util, under the renamed package.
package com.rentalio.exoplayer3.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Miscellaneous helpers.
 */
public final class Util {

    private Util() {
    }

    /**
     * A user agent naming the application, its version and the Android release, for example
     * "Reader/1.0 (Linux; Android 10)"; the version is "?" when the package is not found.
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Leaves out the ExoPlayer library version that ExoPlayer's helper appends after the
        // release.
        return applicationName + "/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
