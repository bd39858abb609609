/*
 * Turns a JSON object's top-level members into a Map by handing the object to
 * ServiceConstant.jsontoMap, and lets any JSONException from that call reach the caller.
 */
package util;

import com.rentalio.service.serviceconstant.ServiceConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * JSON helpers of the service requests.
 */
public class JsonUtils {

    /** The top-level members of the object as a map (a HashMap). */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        return ServiceConstant.jsontoMap(object);
    }
}
