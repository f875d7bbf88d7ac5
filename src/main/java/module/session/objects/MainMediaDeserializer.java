/*
 * Turns a media JSON value into a MainMedia that holds a list of PromotionObject.MediaObject; the
 * value may be an object of keyed entries or an array of entries. deserialize walks the entries,
 * and getObject maps each entry's type, image, video and thumbnail strings. Any other JSON shape
 * gives an empty list.
 */
package module.session.objects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class MainMediaDeserializer implements JsonDeserializer<MainMedia> {

    // 1. get list of keys for media
    // 2. for each key, get the json object of the key
    // 3. for each key, get its value and store as list

    private PromotionObject.MediaObject getObject(JsonObject jsobject) {

        // The type key must be present, because get would return null and isJsonNull would then
        // throw. A JSON null type makes this method return null, and the caller adds that null to
        // the list as it is.
        PromotionObject.MediaObject mediaObject = new PromotionObject.MediaObject();

        if (jsobject.get(UserLoginObjectRequest.toString("")).isJsonNull()) return null;

        String type = jsobject.get(UserLoginObjectRequest.toString("")).getAsString();
        mediaObject.setType(type);

        // Image, video and thumbnail are optional: absent keys and JSON nulls leave their setters
        // uncalled.
        JsonElement image = jsobject.get(UserLoginObjectRequest.toString(""));
        if (image != null && !image.isJsonNull()) {
            mediaObject.setImage(image.getAsString());
        }

        JsonElement video = jsobject.get(UserLoginObjectRequest.toString(""));
        if (video != null && !video.isJsonNull()) {
            mediaObject.setVideo(video.getAsString());
        }

        JsonElement thumbnail = jsobject.get(UserLoginObjectRequest.toString(""));
        if (thumbnail != null && !thumbnail.isJsonNull()) {
            mediaObject.setThumbnail(thumbnail.getAsString());
        }

        return mediaObject;
    }

    @Override
    public MainMedia deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        MainMedia mainMedia = new MainMedia();

        // Media may arrive either as an object of keyed entries or as an array of entries
        ArrayList<PromotionObject.MediaObject> mediaList = new ArrayList<>();

        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> jsEntry : json.getAsJsonObject().entrySet()) {
                // Null entries are skipped, but every other value must be a JSON object, or
                // getAsJsonObject throws.
                if (jsEntry.getValue().isJsonNull()) continue;
                mediaList.add(getObject(jsEntry.getValue().getAsJsonObject()));
            }
        } else if (json.isJsonArray()) {
            for (JsonElement jselement : json.getAsJsonArray()) {
                // In the array form, elements that are not objects are skipped without notice.
                if(jselement.isJsonObject() && !jselement.isJsonNull()){
                    JsonObject jsobject = jselement.getAsJsonObject();
                    mediaList.add(getObject(jsobject));
                }
            }
        }

        mainMedia.setMediaList(mediaList);
        return mainMedia;
    }

}
