/*
 * A single no-op default method lets implementers ignore the change notice entirely.
 */
package app.callbacks;

/**
 * Told through PageDataDispatcher that the current page's bookmark or position data has
 * changed; callers override only what they need.
 */
public interface PageCallback {

    default void onPageDataChanged() {
    }
}
