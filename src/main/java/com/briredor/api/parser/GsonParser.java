/*
 * Maps JSON text, or a JSONObject serialized to text, onto an instance of the given class with one
 * default Gson.
 */
package com.briredor.api.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class GsonParser<T> {

    private Gson gson = new GsonBuilder().create();

    public T parse(String json, Class<T> tClass) {
        return gson.fromJson(json, tClass);
    }

    public T parse(JSONObject json, Class<T> tClass) {
        return parse(json.toString(), tClass);
    }
}
