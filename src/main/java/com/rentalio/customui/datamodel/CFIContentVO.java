/*
 * Immutable holder of one spine item's CFI JSON text, fixed at construction.
 */
package com.rentalio.customui.datamodel;

/**
 * The CFI values computed for one spine item, kept as the JSON text that is stored.
 */
public class CFIContentVO {
    private String cfi;

    public CFIContentVO(String cfi) {
        this.cfi = cfi;
    }

    public String getCFI() {
        return cfi;
    }
}
