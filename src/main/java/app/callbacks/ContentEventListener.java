/*
 * Callback contract for selection changes and content becoming ready.
 */
package app.callbacks;

public interface ContentEventListener {

    void onSelectionChanged();
    void onContentReady();

}
