/*
 * One abstract method, so a lambda or method reference can implement it.
 */
package app.callbacks;

/**
 * Run once the pages of the fixed-layout EPUB reader are no longer busy loading.
 */
public interface PageReadyCallback {

    void onReady();
}
