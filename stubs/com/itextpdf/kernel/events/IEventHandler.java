// Stand-in for iText 7.1's com.itextpdf.kernel.events.IEventHandler (iText is AGPL and not used).
package com.itextpdf.kernel.events;

/**
 * Receives the events of the types it was registered for with PdfDocument.addEventHandler.
 */
public interface IEventHandler {
    void handleEvent(Event event);
}
