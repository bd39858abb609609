/*
 * Static values shared across the reader. Only ALLBOOKROOTPATH is computed, once, when the class
 * is first loaded, from the application that KitabooSDK holds at that moment.
 */
package com.rentalio.commons.Constants;

import android.app.Application;

import com.rentalio.commons.KitabooSDK;

import java.io.File;

/**
 * Shared constants of the reader: where books are kept, the shared-preference keys of the reading
 * statistics, the highlight drawing styles and the key for values encrypted into the database.
 */
public class Constants {

    /**
     * Root folder of the downloaded books and their caches, with a trailing separator: the external
     * files folder of the application given to KitabooSDK.initializeSDK, then ".app/pkgs/". Empty
     * before the SDK is initialised.
     */
    public static String ALLBOOKROOTPATH = bookRootPath();

    /** Shared-preference keys of the reading statistics. */
    public static final String TOTAL_TIME_SPENT = "totalTimeSpent";
    /**
     * These strings name stored preference entries, so changing one loses the values saved under
     * the old key.
     */
    public static final String NUMBER_OF_CFID_READ = "numberOfCfidRead";
    public static final String CALCULATED_AVERAGE_TIME = "calculatedAverageTime";

    /** Highlight styles: 0 draws a rectangle, 1 an underline. */
    public static final int HIGHLIGHT_RECT = 0;
    public static final int HIGHLIGHT_UNDERLINE = 1;

    /** Key for values the database keeps encrypted, such as the user's password. */
    public static final String RENTALIO_ENCRYPTION_KEY_FOR_DB = "RentalioReaderDatabase";

    /**
     * The field is assigned only at class load. Loading Constants before KitabooSDK.initializeSDK
     * therefore leaves it empty unless something reassigns it, and paths built from it become
     * relative.
     */
    private static String bookRootPath() {
        Application application = KitabooSDK.getApplication();
        // getExternalFilesDir returns null when shared storage is unavailable, which is why it is
        // checked before use.
        if (application == null || application.getExternalFilesDir(null) == null) {
            return "";
        }
        // A files folder F gives F/.app/pkgs/, and the trailing separator lets callers append a
        // book folder name directly.
        return application.getExternalFilesDir(null).getAbsolutePath() + File.separator + ".app"
                + File.separator + "pkgs" + File.separator;
    }
}
