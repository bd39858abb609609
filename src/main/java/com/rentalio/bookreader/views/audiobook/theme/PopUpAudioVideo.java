/*
 * Colour set filled by Gson for one popup style. It has plain colour strings for text and icons,
 * plus nested Button objects that each have a text, border and background colour. Every field is
 * null when its key is missing from the theme JSON.
 */
package com.rentalio.bookreader.views.audiobook.theme;

/**
 * Colours of a player popup (speed, sleep timer, bookmark, captions).
 */
public class PopUpAudioVideo {

    private String titleTextColor;
    private String hintTextColor;
    private String inputTextColor;
    private String timeTextColor;
    private String checkIconColor;
    private String selectedSpeedTextColor;
    private String speedTextColor;
    /**
     * actionButton holds the popup's cancel and main buttons; deleteButton is a separate Button
     * for delete actions.
     */
    private ActionButton actionButton;
    private Button deleteButton;

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public String getHintTextColor() {
        return hintTextColor;
    }

    public String getInputTextColor() {
        return inputTextColor;
    }

    public String getTimeTextColor() {
        return timeTextColor;
    }

    public String getCheckIconColor() {
        return checkIconColor;
    }

    public String getSelectedSpeedTextColor() {
        return selectedSpeedTextColor;
    }

    public String getSpeedTextColor() {
        return speedTextColor;
    }

    public ActionButton getActionButton() {
        return actionButton;
    }

    public Button getDeleteButton() {
        return deleteButton;
    }

    /**
     * The two action buttons of a popup, cancel and main, each styled on its own.
     */
    public static class ActionButton {
        private Button cancel;
        private Button main;

        public Button getCancel() {
            return cancel;
        }

        public Button getMain() {
            return main;
        }
    }

    /**
     * Shared by both action buttons and the delete button, so all three read the same three colour
     * keys.
     */
    public static class Button {
        private String textColor;
        private String borderColor;
        private String background;

        public String getTextColor() {
            return textColor;
        }

        public String getBorderColor() {
            return borderColor;
        }

        public String getBackground() {
            return background;
        }
    }
}
