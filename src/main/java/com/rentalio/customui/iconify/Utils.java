/*
 * Stateless static helpers: note date reformatting, a pass-through to the commons network check,
 * and drawable-to-bitmap conversion.
 */
package com.rentalio.customui.iconify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the note and My Data views: note dates for display, the network check and drawing a
 * (vector) drawable into a bitmap.
 */
public class Utils {

    /**
     * Rewrites a stored "yyyy-MM-dd HH:mm:ss" date (device time zone, as notes and bookmarks keep
     * it) in the given pattern, e.g. "HH:mm dd-MM-yyyy". Text that is not such a date is returned
     * unchanged.
     */
    public static String getDateInLocalFormat(String dateTime, String outPattern) {
        try {
            // Parsing uses Locale.US so stored digits read the same on every device. The output
            // uses the device locale, so month names and digits follow it.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
            return new SimpleDateFormat(outPattern, Locale.getDefault()).format(date);
        } catch (ParseException | NullPointerException e) {
            return dateTime;
        }
    }

    public static boolean isOnline(Context context) {
        return com.rentalio.commons.utils.Utils.isOnline(context);
    }

    /**
     * A bitmap of the drawable at its intrinsic size (1 x 1 px when it has none, or for null, which
     * gives an empty bitmap).
     */
    public static Bitmap vectorDrawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned, not a copy, so drawing on the result also
            // changes the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a ColorDrawable, report -1; taking the max
        // with 1 makes that 1 x 1 px.
        int width = drawable != null ? Math.max(drawable.getIntrinsicWidth(), 1) : 1;
        int height = drawable != null ? Math.max(drawable.getIntrinsicHeight(), 1) : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            // Fits the drawable to the whole bitmap, which also changes the drawable's own bounds.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
