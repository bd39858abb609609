/*
 * It has one abstract method, so a lambda can implement it.
 */
package com.rentalio.reader.kitaboosdkrenderer.interfaces;

/**
 * Told when a note dialog has been dismissed.
 */
public interface IDialog {
    void onDialogDismiss();
}
