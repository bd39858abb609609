/*
 * Holds one entry of the table of resources as plain fields set by whoever builds the list. The
 * type and markup icon reuse LinkVO's enums, so a resource is described in the same terms as the
 * link it comes from.
 */
package com.rentalio.commons.datamodel;

/**
 * One resource in the table of resources: its name, type and markup icon, the page it is on, its
 * icon URL and its link properties.
 */
public class TableOfResourceVo {

    private String resourceName;
    /**
     * Both enums start null, as do the strings, and pageID starts at 0 until set.
     */
    private LinkVO.LinkType type;
    private LinkVO.LinkMarkupType markupIconType;
    private int pageID;
    private String iconUrl;
    /**
     * Kept as the raw string given to setProperties; nothing here parses it.
     */
    private String properties;

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public LinkVO.LinkType getType() {
        return type;
    }

    public void setType(LinkVO.LinkType type) {
        this.type = type;
    }

    public LinkVO.LinkMarkupType getMarkupIconType() {
        return markupIconType;
    }

    public void setMarkupIconType(LinkVO.LinkMarkupType markupIconType) {
        this.markupIconType = markupIconType;
    }

    public int getPageID() {
        return pageID;
    }

    public void setPageID(int pageID) {
        this.pageID = pageID;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
