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
        JsonElement mainHeaderObject = json;
        PromotionHeader headerList = new PromotionHeader();
        if (mainHeaderObject.isJsonObject()) {
            for (Map.Entry<String, JsonElement> jsEntry : mainHeaderObject.getAsJsonObject().entrySet()) {
                // null values are left out and nested ones deserialized first, as in StringDeserializer
                if (jsEntry.getValue().isJsonNull()) continue;
                headerList.put(jsEntry.getKey(), jsEntry.getValue().isJsonPrimitive() ? jsEntry.getValue().getAsString()
                        : (String) context.deserialize(jsEntry.getValue(), String.class));
            }
        } else if (mainHeaderObject.isJsonPrimitive()) {
            headerList.put(UserLoginObjectRequest.toString(""), mainHeaderObject.getAsString());
        } else if (mainHeaderObject.isJsonNull()) {
            headerList.put(UserLoginObjectRequest.toString(""), UserLoginObjectRequest.toString(""));
        }

        return headerList;
    }

}
