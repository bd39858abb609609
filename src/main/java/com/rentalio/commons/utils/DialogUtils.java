/*
 * Wraps Toast and AlertDialog.Builder in static calls that build, configure and show the widget in
 * one step. Several method names forward to one implementation, so a change to displayToast,
 * showOKAlert or showYesNoAlert reaches their aliases too. Each alert hands its listener the view
 * it was given, which lets one listener tell several callers apart.
 */
package com.rentalio.commons.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.rentalio.commons.listener.OnDialogYesNoActionListner;

/**
 * The reader's toasts and alerts. An alert is shown for a view, which its listener gets back.
 * The buttons argument of the OK alerts is the number of buttons: 0 shows a message the user
 * dismisses by touching outside or going back, 1 or more adds an OK button.
 */
public class DialogUtils {

    /**
     * Told when the OK button of an alert is pressed, with the view the alert was shown for.
     */
    public interface OKClickListener {
        void onOKClick(View v);
    }

    /** Shows a toast of the given duration (Toast.LENGTH_*) at the given Gravity. */
    public static void displayToast(Context context, String message, int duration, int gravity) {
        Toast toast = Toast.makeText(context, message, duration);
        // The zero x and y offsets place the toast exactly at the position the gravity picks.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /** The same as displayToast. */
    public static void showToast(Context context, String message, int duration, int gravity) {
        displayToast(context, message, duration, gravity);
    }

    /** The same as displayToast. */
    public static void show(Context context, String message, int duration, int gravity) {
        displayToast(context, message, duration, gravity);
    }

    /**
     * Shows an alert with a title and a message. The listener, if any, is told when OK is
     * pressed.
     */
    public static void showOKAlert(final View view, int buttons, Context context, String title, String message,
                                   final OKClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message);
        // A null or empty title leaves the title unset instead of showing an empty one.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (buttons > 0) {
            // Not cancellable when it has a button, so going back or touching outside cannot close
            // it; the only way out is OK, which always dismisses before calling the listener.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                if (listener != null) {
                    // The listener is optional here; a null one just closes the alert.
                    listener.onOKClick(view);
                }
            });
        } else {
            // With buttons at 0 or below there is no button, so the listener is never called and
            // the user closes the alert by going back or touching outside.
            builder.setCancelable(true);
        }
        builder.show();
    }

    /** The same as showOKAlert. */
    public static void showAlert(View view, int buttons, Context context, String title, String message,
                                 OKClickListener listener) {
        showOKAlert(view, buttons, context, title, message, listener);
    }

    /** The same as showOKAlert. */
    public static void showMessage(View view, int buttons, Context context, String title, String message,
                                   OKClickListener listener) {
        showOKAlert(view, buttons, context, title, message, listener);
    }

    /**
     * Shows a question with a positive (OK) and a negative (Cancel) button; the listener gets the
     * view the alert was shown for.
     */
    public static void showYesNoAlert(final View view, Context context, String title, String message,
                                      final OnDialogYesNoActionListner listener) {
        // Unlike showOKAlert, the title is set unconditionally, and the alert cannot be cancelled,
        // so exactly one of the two callbacks runs each time it closes.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // The listener is called without a null check, so it must not be null.
                    listener.onPostiveClick(view);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onNegativeClick(view);
                })
                .show();
    }
}
