/*
 * The scroll offset comes with the chapter's base URL or path, so the receiver can tell which
 * chapter scrolled.
 */
package com.rentalio.customui.interfaces;

/**
 * Keeps the page-scroll seek bar of the reflowable reader in step with the page: told when a
 * chapter's web page scrolls and when the chapter changes.
 */
public interface IPageScrollSeekbarListner {

    void onWebPageScroll(float scrollY, String baseUrlOrPath);

    void onChapterChanged(String shortTitle, String location);
}
