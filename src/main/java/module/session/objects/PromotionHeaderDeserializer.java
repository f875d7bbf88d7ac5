/*
 * Builds a PromotionHeader from a JSON object, a single primitive or JSON null, storing each value
 * as a string under its key.
 */
package module.session.objects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class PromotionHeaderDeserializer implements JsonDeserializer<PromotionHeader> {

    @Override
    public PromotionHeader deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        PromotionHeader headers = new PromotionHeader();
        // An array matches none of the branches and gives an empty header.
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> jsEntry : json.getAsJsonObject().entrySet()) {
                // null values are left out and nested ones deserialized first, as in StringDeserializer
                if (jsEntry.getValue().isJsonNull()) continue;
                headers.put(jsEntry.getKey(), jsEntry.getValue().isJsonPrimitive() ? jsEntry.getValue().getAsString()
                        : context.deserialize(jsEntry.getValue(), String.class));
            }
        } else if (json.isJsonPrimitive()) {
            // A bare primitive is stored under one fixed key taken from UserLoginObjectRequest.
            headers.put(UserLoginObjectRequest.toString(""), json.getAsString());
        } else if (json.isJsonNull()) {
            // JSON null still produces an entry, pairing a fixed key with a fixed value.
            headers.put(UserLoginObjectRequest.toString(""), UserLoginObjectRequest.toString(""));
        }

        return headers;
    }

}
