/*
 * Gives the alert's caller one callback per button; both callbacks receive the same object.
 */
package com.rentalio.commons.listener;

/**
 * Answer of a yes/no alert. The object is the one the alert was shown for.
 */
public interface OnDialogYesNoActionListner {
    void onPostiveClick(Object type);

    void onNegativeClick(Object type);
}
