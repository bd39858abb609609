/*
 * Gson maps the asset's nested objects onto these classes by field name, as no field carries
 * @SerializedName, so reader.dayMode.note.titleColor reads the same keys in the JSON and renaming
 * a field changes the key looked for. Only getters exist, so the tree is filled by parsing alone,
 * keys absent from the asset stay null at every level, and keys with no matching field are
 * ignored. Popup and Icon are single-colour shapes shared by several panels.
 */
package com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo;

import java.util.List;

/**
 * The reader theme asset: colours ("#RRGGBB") of the reader's panels in day mode.
 */
public class ReaderThemeSettingVo {

    /**
     * Null when the asset has no "reader" object, so callers check each level before going down.
     */
    private Reader reader;

    public Reader getReader() {
        return reader;
    }

    public static class Reader {
        /**
         * Only day mode is modelled; any other mode in the asset is skipped by Gson.
         */
        private DayMode dayMode;

        public DayMode getDayMode() {
            return dayMode;
        }
    }

    /**
     * One colour group per panel; a panel missing from the asset makes its getter return null.
     */
    public static class DayMode {
        private Bookmark bookmark;
        private Comments comments;
        private Highlight highlight;
        private MyData myData;
        private Note note;
        private Pentool pentool;
        private Tableofcontents tableofcontents;
        /**
         * Reuses Popup, so the thumbnail slider reads only a popupBackground colour.
         */
        private Popup thumbnailSlider;

        public Bookmark getBookmark() {
            return bookmark;
        }

        public Comments getComments() {
            return comments;
        }

        public Highlight getHighlight() {
            return highlight;
        }

        public MyData getMyData() {
            return myData;
        }

        public Note getNote() {
            return note;
        }

        public Pentool getPentool() {
            return pentool;
        }

        public Tableofcontents getTableofcontents() {
            return tableofcontents;
        }

        public Popup getThumbnailSlider() {
            return thumbnailSlider;
        }
    }

    public static class Bookmark {
        private String iconColor;
        private String selectedIconColor;

        public String getIconColor() {
            return iconColor;
        }

        public String getSelectedIconColor() {
            return selectedIconColor;
        }
    }

    public static class Comments {
        /**
         * The bottom panel reuses Icon and so carries a single iconColor.
         */
        private Icon bottomPanel;

        public Icon getBottomPanel() {
            return bottomPanel;
        }
    }

    /**
     * Shared by comments.bottomPanel and tableofcontents.closeSlider.
     */
    public static class Icon {
        private String iconColor;

        public String getIconColor() {
            return iconColor;
        }
    }

    public static class Highlight {
        /**
         * Colours as a list in the asset's order; a missing key leaves it null rather than empty.
         */
        private List<String> highlightColor;

        public List<String> getHighlightColor() {
            return highlightColor;
        }
    }

    public static class MyData {
        private FilterPopup filterPopup;
        private String iconColor;
        private String selectedTextColor;

        public FilterPopup getFilterPopup() {
            return filterPopup;
        }

        public String getIconColor() {
            return iconColor;
        }

        public String getSelectedTextColor() {
            return selectedTextColor;
        }
    }

    public static class FilterPopup {
        private String background;

        public String getBackground() {
            return background;
        }
    }

    public static class Note {
        private String descriptionColor;
        private String hintTextColor;
        private String metadataColor;
        private String titleColor;

        public String getDescriptionColor() {
            return descriptionColor;
        }

        public String getHintTextColor() {
            return hintTextColor;
        }

        public String getMetadataColor() {
            return metadataColor;
        }

        public String getTitleColor() {
            return titleColor;
        }
    }

    public static class Pentool {
        /**
         * The pen reuses Popup, so only its popupBackground is read.
         */
        private Popup pen;

        public Popup getPen() {
            return pen;
        }
    }

    /**
     * Shared by pentool.pen and dayMode.thumbnailSlider.
     */
    public static class Popup {
        private String popupBackground;

        public String getPopupBackground() {
            return popupBackground;
        }
    }

    public static class Tableofcontents {
        /**
         * closeSlider reuses Icon and so carries a single iconColor.
         */
        private Icon closeSlider;
        private String descriptionColor;
        private String iconsColor;
        private String popupBackground;
        /**
         * tabBg and the other colours are plain strings; nothing here checks their "#RRGGBB" form,
         * so a malformed value only fails where a caller parses it.
         */
        private String tabBg;
        private String titleColor;

        public Icon getCloseSlider() {
            return closeSlider;
        }

        public String getDescriptionColor() {
            return descriptionColor;
        }

        public String getIconsColor() {
            return iconsColor;
        }

        public String getPopupBackground() {
            return popupBackground;
        }

        public String getTabBg() {
            return tabBg;
        }

        public String getTitleColor() {
            return titleColor;
        }
    }
}
