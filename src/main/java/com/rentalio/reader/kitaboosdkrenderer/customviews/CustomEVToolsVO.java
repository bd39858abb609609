/*
 * Mutable holder for one tool entry: an icon URL, a widget URL and a description string, each read
 * and written through a plain getter and setter. Every field is null until its setter runs.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

public class CustomEVToolsVO {
    private String iconURL;
    private String widgetURL;
    private String widGetDescription;

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getWidgetURL() {
        return widgetURL;
    }

    public void setWidgetURL(String widgetURL) {
        this.widgetURL = widgetURL;
    }

    public String getWidGetDescription() {
        return widGetDescription;
    }

    public void setWidGetDescription(String widGetDescription) {
        this.widGetDescription = widGetDescription;
    }
}
