/*
 * Static fan-out: triggerEvent hands each event to every registered emitter in registration order,
 * and does nothing when none are registered.
 */
package pt.pelbelix.ebooks.reader.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReaderBookshelfEventBridge {

    public ReaderBookshelfEventBridge() {}

    /**
     * Duplicates are kept, so an emitter registered twice receives each event twice.
     */
    private static List<IReaderEventEmiter> emiters = new ArrayList<IReaderEventEmiter>();

    public static void registerEmiter(IReaderEventEmiter emiter) {
        emiters.add(emiter);
    }

    public static void triggerEvent(String eventName, Map<String,String> data) {
        for(IReaderEventEmiter e: emiters) {
            e.emitEvent(eventName, data);
        }
    }
}
