/*
 * Colours filled by Gson for the panel's normal rows, plus a nested SelectedChapter that holds the
 * colours of the highlighted row. Any key missing from the JSON leaves its field null.
 */
package com.rentalio.bookreader.views.audiobook.theme;

/**
 * Colours of the players' chapter and bookmark side panel.
 */
public class Sidepanel {

    private String titleColor;
    private String timeColor;
    private String background;
    private String iconsColor;
    private String deleteIconColor;
    /**
     * Null when the JSON has no selectedChapter object.
     */
    private SelectedChapter selectedChapter;

    public String getTitleColor() {
        return titleColor;
    }

    public String getTimeColor() {
        return timeColor;
    }

    public String getBackground() {
        return background;
    }

    public String getIconsColor() {
        return iconsColor;
    }

    public String getDeleteIconColor() {
        return deleteIconColor;
    }

    public SelectedChapter getSelectedChapter() {
        return selectedChapter;
    }

    /**
     * Colours for the selected chapter's row: title, time, background and icon, read from a nested
     * JSON object.
     */
    public static class SelectedChapter {
        private String titleColor;
        private String chapterTimeColor;
        private String background;
        private String iconColor;

        public String getTitleColor() {
            return titleColor;
        }

        public String getChapterTimeColor() {
            return chapterTimeColor;
        }

        public String getBackground() {
            return background;
        }

        public String getIconColor() {
            return iconColor;
        }
    }
}
