/*
 * Immutable pair of a speed label and its playback factor; both fields are final and set only in
 * the constructor, so an instance never changes after it is created.
 */
package com.rentalio.bookreader.views.audiobook.model;

/**
 * One playback speed of the speed popups: the label shown (for example "1.5x") and the speed
 * factor handed to the player.
 */
public class AudioNarrationSpeedModel {

    private final String speed;
    private final float speedInfo;

    public AudioNarrationSpeedModel(String speed, float speedInfo) {
        this.speed = speed;
        this.speedInfo = speedInfo;
    }

    public String getSpeed() {
        return speed;
    }

    public float getSpeedInfo() {
        return speedInfo;
    }
}
