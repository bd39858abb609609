/*
 * KitabooFixedBook.closePopUps calls closePopUp on each registered popup.
 */
package com.rentalio.commons.listener;

/**
 * A popup shown over the book that closes when the book asks its popups to close.
 */
public interface PopUpVisibilityListener {
    void closePopUp();
}
