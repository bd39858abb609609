/*
 * SERVICE_SERVER_ROOT is a mutable static with no default, so it reads null until set.
 */
package com.rentalio.service.serviceconstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Root of the service URLs, set by KitabooSDK.setServiceUrl.
 */
public class ServiceConstant {

    public static String SERVICE_SERVER_ROOT;

    /** Copies the top-level members of a JSON object into a map. */
    public static Map<String, Object> jsontoMap(JSONObject object) throws JSONException {
        // A shallow copy: nested objects and arrays stay JSONObject and JSONArray values, and a
        // JSON null comes in as JSONObject.NULL, not null.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
        return map;
    }
}
