/*
 * Keeps a process-wide list of receivers, each held once until it is unregistered, with every
 * method synchronized on the instance.
 */
package registry;

import java.util.ArrayList;

/**
 * The readers that have opened a book and take reader events; a reader registers when it opens
 * its book.
 */
public class EventRegistry {

    private static EventRegistry instance;

    /**
     * contains and remove compare with equals, and a receiver held here stays reachable until
     * unregister takes it out.
     */
    private final ArrayList<Object> receivers = new ArrayList<>();

    public static synchronized EventRegistry getInstance() {
        if (instance == null) {
            instance = new EventRegistry();
        }
        return instance;
    }

    /**
     * A receiver already registered is not added again.
     */
    public synchronized void register(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    /**
     * Removes a receiver so that a closed reader is no longer held.
     */
    public synchronized void unregister(Object receiver) {
        // Removes the first equal entry; a receiver that was never registered is ignored.
        receivers.remove(receiver);
    }
}
