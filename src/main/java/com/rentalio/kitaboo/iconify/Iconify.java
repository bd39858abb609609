/*
 * Only the constant below is here; nothing in the class loads or maps icons.
 */
package com.rentalio.kitaboo.iconify;

/**
 * The icon font of the reader; its TAG names the reader's log lines.
 */
public class Iconify {

    public static final String TAG = "Iconify";
}
