/*
 * Sink for named events that carry string key-value data.
 */
package pt.pelbelix.ebooks.reader.event;

import java.util.Map;

public interface IReaderEventEmiter {
    void emitEvent(String eventName, Map<String,String> data );
}
