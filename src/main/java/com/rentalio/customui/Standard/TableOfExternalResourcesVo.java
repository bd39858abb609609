package com.rentalio.customui.Standard;

/**
 * An external resource of a book, listed in the SDK's external resources collection. No caller
 * reads a field of it yet.
 */
public class TableOfExternalResourcesVo {
}
