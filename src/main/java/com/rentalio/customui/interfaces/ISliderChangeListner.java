/*
 * Single callback whose title and place arrive as text ready to display.
 */
package com.rentalio.customui.interfaces;

/**
 * Told when the page-scroll seek bar moves: the chapter title and place to show beside the thumb,
 * and the touch motion that moved it.
 */
public interface ISliderChangeListner {

    void pageScrollSeekBarProgresChanged(String title, String place, int touchMotion);
}
