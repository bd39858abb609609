/*
 * Builds pure strings and keeps no state. The function name is written exactly as given,
 * unescaped; only the arguments are converted.
 */
package com.rentalio.epubreader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a call of a reflowable page script function, "name(arg1,arg2,...)". Strings are quoted
 * as JavaScript string literals (JSON text stays a string, the script parses it), JSON arrays
 * and objects are written as literals, numbers and booleans as they are, and null as null.
 */
public class JsMessageBuilder {

    private JsMessageBuilder() {
    }

    /**
     * For example, build("search", "a\"b", 3, null) gives search("a\"b",3,null), and with no
     * arguments it gives search(). Any other object goes through toString and is then quoted.
     */
    public static String build(String function, Object... args) {
        StringBuilder js = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            Object arg = args[i];
            if (arg == null) {
                js.append("null");
            } else if (arg instanceof JSONArray || arg instanceof JSONObject
                    || arg instanceof Number || arg instanceof Boolean) {
                js.append(arg.toString());
            } else {
                // quote escapes quotes, backslashes and control characters, so the text stays
                // inside one string literal.
                js.append(JSONObject.quote(arg.toString()));
            }
        }
        return js.append(')').toString();
    }
}
