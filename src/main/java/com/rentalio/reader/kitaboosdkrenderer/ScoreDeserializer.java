/*
 * Gson deserializer for Double that turns a JSON number or numeric string into its value and falls
 * back to 0.0 otherwise.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class ScoreDeserializer implements JsonDeserializer<Double> {

    @Override
    public Double deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

        Double score = 0.0;

        try {
            if (element == null) {
                return score;
            } else if (element.isJsonNull() || !element.isJsonPrimitive()) {
                return score;
            } else {
                JsonPrimitive jsonPrimitive = element.getAsJsonPrimitive();
                if (jsonPrimitive.isNumber()) {
                    return jsonPrimitive.getAsDouble();
                } else if (jsonPrimitive.isString()) {
                    // Surrounding spaces are trimmed, so " 4.5 " parses to 4.5, while an empty or
                    // blank string leaves 0.0. A boolean primitive matches neither branch and also
                    // yields 0.0.
                    String value = jsonPrimitive.getAsString().trim();
                    if (!value.isEmpty()) {
                        score = Double.parseDouble(value);
                    }
                }
            }

        } catch (NumberFormatException ignored) {
            // Text that is not a number, such as "n/a", prints the stack trace and returns the 0.0
            // default.
            ignored.printStackTrace();
        }

        return score;
    }
}
