/*
 * Gson fills popup by reflection; it stays null when the JSON has no such key.
 */
package com.rentalio.bookreader.views.audiobook.theme;

/**
 * Theme of the players' popups.
 */
public class AllPopups {

    private PopUpAudioVideo popup;

    public PopUpAudioVideo getPopup() {
        return popup;
    }
}
