/*
 * Root of the theme tree that Gson builds by reflection from the theme JSON. Field names must
 * match the JSON keys exactly, and a key missing from the JSON leaves its field null, so every
 * getter in this tree can return null.
 */
package com.rentalio.bookreader.views.audiobook.theme;

/**
 * Colours ("#RRGGBB") of the audio and video book players.
 */
public class AudioVideoBookThemeVo {

    /**
     * The only top-level key that is read; other keys in the JSON are ignored by Gson.
     */
    private AudioVideoBookPlayer audioVideoBookPlayer;

    public AudioVideoBookPlayer getAudioVideoBookPlayer() {
        return audioVideoBookPlayer;
    }

    /**
     * Groups the four themed parts: the popups, the seek slider, the controls over a video and the
     * side panel, each with its own class.
     */
    public static class AudioVideoBookPlayer {
        private AllPopups allPopups;
        private AudioVideoSlider audioVideoSlider;
        private OnVideoPlayer onVideoPlayer;
        private Sidepanel sidepanel;

        public AllPopups getAllPopups() {
            return allPopups;
        }

        public AudioVideoSlider getAudioVideoSlider() {
            return audioVideoSlider;
        }

        public OnVideoPlayer getOnVideoPlayer() {
            return onVideoPlayer;
        }

        public Sidepanel getSidepanel() {
            return sidepanel;
        }
    }

    /**
     * Colour strings for the slider area: the time labels, the chapter title and count, the
     * navigation arrows when enabled and when disabled, and the icons with their selected
     * background.
     */
    public static class AudioVideoSlider {
        private String defaultTimetextColor;
        private String currentTimetextColor;
        private String chapterTitleColor;
        private String chapterCountTextColor;
        private String navigationArrowColor;
        private String disabledNavigationArrowColor;
        private String selectedIconColor;
        private String iconColor;
        private String selectedIconBg;

        public String getDefaultTimetextColor() {
            return defaultTimetextColor;
        }

        public String getCurrentTimetextColor() {
            return currentTimetextColor;
        }

        public String getChapterTitleColor() {
            return chapterTitleColor;
        }

        public String getChapterCountTextColor() {
            return chapterCountTextColor;
        }

        public String getNavigationArrowColor() {
            return navigationArrowColor;
        }

        public String getDisabledNavigationArrowColor() {
            return disabledNavigationArrowColor;
        }

        public String getSelectedIconColor() {
            return selectedIconColor;
        }

        public String getIconColor() {
            return iconColor;
        }

        public String getSelectedIconBg() {
            return selectedIconBg;
        }
    }

    /**
     * Colours of the icons and text drawn over a playing video.
     */
    public static class OnVideoPlayer {
        private String iconsColor;
        private String textColor;

        public String getIconsColor() {
            return iconsColor;
        }

        public String getTextColor() {
            return textColor;
        }
    }
}
