/*
 * Read-only pair of per-class values, both returned as unparsed text.
 */
package com.rentalio.customui.interfaces;

/**
 * A class the user belongs to for a book: the last page synced for it and its suspend data.
 */
public interface IClass {

    String getLastPageSync();

    String getSuspendData();
}
