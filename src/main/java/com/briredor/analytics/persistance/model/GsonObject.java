package com.briredor.analytics.persistance.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Base of the Gson models: turns a model into JSON and back, field names as SerializedName gives
 * them.
 */
public class GsonObject {

    private static final Gson GSON = new Gson();

    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * @throws com.google.gson.JsonSyntaxException when the text is not JSON of that shape
     */
    public static <T> T fromJson(String json, Class<T> theClass) {
        return GSON.fromJson(json, theClass);
    }

    public static String convertObjectToJson(JsonObject jsonObject) {
        return GSON.toJson(jsonObject);
    }
}
