/*
 * Declares an empty final class with no fields or methods.
 */
package com.rentalio.reader.kitaboosdkrenderer.utils;

public final class BookmarkHighlightSorter$$ExternalSyntheticBackport0 {}
