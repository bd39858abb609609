/*
 * The new state arrives as a plain int; its values are not defined here.
 */
package com.rentalio.customui.interfaces;

/**
 * Told when the book's read-aloud state changes (for example read to me, let me read, or
 * stopped).
 */
public interface ReadAloudStateControlListener {

    void ReadAloudStateChanged(int readAloudState);
}
