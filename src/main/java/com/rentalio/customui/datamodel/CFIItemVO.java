/*
 * Immutable pair of a spine item's manifest idref and file href, both fixed at construction and
 * never checked for null.
 */
package com.rentalio.customui.datamodel;

/**
 * A spine item that CFI positions are stored for: its manifest id and its file.
 */
public class CFIItemVO {
    private String idref;
    private String href;

    public CFIItemVO(String idref, String href) {
        this.idref = idref;
        this.href = href;
    }

    public String getIdref() {
        return idref;
    }

    public String getHref() {
        return href;
    }
}
