// Stand-in for the Kaltura Playkit's com.kaltura.playkit.PKEvent.
package com.kaltura.playkit;

/**
 * An event a KalturaPlayer reports to the listeners added for its type.
 */
public interface PKEvent {

    /**
     * Receives events of one type, on the main thread.
     */
    interface Listener<E extends PKEvent> {

        void onEvent(E event);
    }
}
