// Stand-in for iText 7.1's com.itextpdf.kernel.events.Event (iText is AGPL and not used).
package com.itextpdf.kernel.events;

/**
 * An event of a given type, handed to the handlers registered for that type.
 */
public class Event {
    protected final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
