/*
 * Forwards an event to JavaScript through React Native's device event emitter. Each entry of the
 * string map is copied into a fresh map, and a null map sends the event with an empty payload.
 */
package pt.pelbelix.ebooks.reader.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;

public class GpeReaderEventEmiter implements IReaderEventEmiter {

    private ReactContext rnContext;

    public GpeReaderEventEmiter(ReactContext rnContext) {
        this.rnContext = rnContext;
    }

    @Override
    public void emitEvent(String eventName, Map<String,String> data) {
        WritableMap eventMap = Arguments.createMap();

        if ( data != null ) {
            for ( String key: data.keySet() ) {
                eventMap.putString(key, data.get(key));
            }
        }
        // JavaScript listeners subscribe under eventName.
        this.rnContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, eventMap);
    }
}
