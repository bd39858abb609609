/*
 * Every public method here ends in the same single call, setAllCaps(false), so they are
 * interchangeable and repeated calls change nothing further.
 */
package com.rentalio.commons;

import android.widget.TextView;

/**
 * Keeps a text view that shows an icon glyph of the icon font (play, pause, sound, speed...)
 * showing that glyph as set: the glyph is one exact character, so the view must not change its
 * case (buttons and some themes show text in capitals). The players call it after they set the
 * glyph or the typeface.
 */
public class ViewUtils {

    public static void updateIconView(TextView view) {
        // Because this runs after the view is built, it overrides a textAllCaps set in XML or by a
        // style.
        view.setAllCaps(false);
    }

    public static void updateTextView(TextView view) {
        updateIconView(view);
    }

    public static void configureIcon(TextView view) {
        updateIconView(view);
    }

    public static void update(TextView view) {
        updateIconView(view);
    }

    public static void applySelectedStyle(TextView view) {
        updateIconView(view);
    }

    /**
     * Like the other wrappers, it only delegates to updateIconView.
     */
    public static void a(TextView view) {
        updateIconView(view);
    }
}
