/*
 * Flattens a JSON object into one string by joining its values with no separator, or returns a
 * primitive's text; any other shape gives an empty string.
 */
package module.session.objects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class StringDeserializer implements JsonDeserializer<String> {

    @Override
    public String deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        StringBuilder strBuilder = new StringBuilder();
        // Entries are joined in the order the JsonObject yields them; with two non-excluded keys
        // holding "ab" and 7, the result is "ab7".
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> jsEntry : json.getAsJsonObject().entrySet()) {
                // Skip the excluded key and null values
                if (UserLoginObjectRequest.toString("").equals(jsEntry.getKey()) || jsEntry.getValue().isJsonNull()) continue;

                // Primitive values are appended directly, nested ones are deserialized first
                if (jsEntry.getValue().isJsonPrimitive()) {
                    strBuilder.append(jsEntry.getValue().getAsString());
                }
                else {
                    // Nested values are deserialized again with the same typeOfT, and their result
                    // is appended through String.valueOf, so a null result appends "null".
                    strBuilder.append((Object) context.deserialize(jsEntry.getValue(), typeOfT));
                }
            }
        } else if (json.isJsonPrimitive()) {
            strBuilder.append(json.getAsString());
        }

        return strBuilder.toString();
    }

}
