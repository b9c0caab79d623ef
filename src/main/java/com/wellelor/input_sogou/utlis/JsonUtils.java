/*
 * Converts between JSON and Java objects with Gson, plus one org.json-based reader that flattens a
 * top-level object into a string map. Each Gson deserializer builds a fresh Gson instance, so no
 * state is shared between calls. Each one catches any parsing exception, prints it and returns
 * null, so callers must treat null as failure. The TypeToken variants carry full generic types,
 * such as a list of beans, which a plain Class cannot express.
 */
package com.wellelor.input_sogou.utlis;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static <T> T fromJsonElement(JsonElement jsonElement, TypeToken<T> typeToken) {
        T result = null;
        Gson gson = new Gson();
        try {
            result = gson.fromJson(jsonElement, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJsonElementToClass(JsonElement jsonElement, Class<T> tClass) {
        T result = null;
        Gson gson = new Gson();
        try {
            result = gson.fromJson(jsonElement, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJsonString(String json, TypeToken<T> typeToken) {
        T result = null;
        Gson gson = new Gson();
        try {
            result = gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJsonStringToClass(String json, Class<T> tClass) {
        T result = null;
        Gson gson = new Gson();
        try {
            result = gson.fromJson(json, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only the outermost object's keys are read. On malformed input the method returns null rather
     * than a partly filled or empty map, so null means failure while an empty map means an empty
     * object.
     */
    public static Map<String, String> parseJsonToMap(String jsonStr) {
        Map<String, String> map = new HashMap<>();
        try {
            //最外层解析
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> keyIter = json.keys();
            String key;
            String value;
            while (keyIter.hasNext()) {
                key = (String) keyIter.next();
                value = json.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return map;
    }

    public static String toJson2(Object object) {
        return new Gson().toJson(object);
    }
}
