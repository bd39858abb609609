/*
 * Process-wide holder: getInstance lazily creates one controller under the class lock,
 * parseAudioVideoBookTheme replaces the stored theme, and the getter returns null until a parse
 * has run.
 */
package com.rentalio.bookreader.views.audiobook.theme;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Holds the theme of the audio and video book players, parsed from its JSON string.
 */
public class AudioVideoBookThemeController {

    private static AudioVideoBookThemeController instance;

    private AudioVideoBookThemeVo audioVideoBookPlayerTheme;

    public static synchronized AudioVideoBookThemeController getInstance(Context context) {
        if (instance == null) {
            instance = new AudioVideoBookThemeController();
        }
        return instance;
    }

    public void parseAudioVideoBookTheme(String json) {
        // Each call replaces the whole theme; Gson returns null for null or empty JSON input,
        // which clears it.
        audioVideoBookPlayerTheme = new Gson().fromJson(json, AudioVideoBookThemeVo.class);
    }

    public AudioVideoBookThemeVo getAudioVideoBookPlayerTheme() {
        return audioVideoBookPlayerTheme;
    }
}
