/*
 * Converts between JSON text, Gson tree elements and Java objects. The shared GSON instance backs
 * the methods that declare RuntimeException, and those let parse errors propagate. The parse*
 * methods build a new Gson per call and turn any failure into a printed stack trace and null.
 * toMap chains serialization, tree parsing and the recursive jsonObjectToMap and jsonArrayToList
 * pair to turn an object into nested maps and lists.
 */
package app.net;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonUtil {

    /**
     * Gson holds no per-call state and is thread-safe, so one shared instance serves every caller.
     */
    public static final Gson GSON = new Gson();

    /**
     * Round-trips through JSON to reshape data, for example a Map<String, Object> into a bean of
     * the given type; fields the target type lacks are dropped.
     */
    public static <T> T convertObject(Object json, Type type) throws RuntimeException {
        return GSON.fromJson(GSON.toJson(json), type);
    }

    public static <T> T fromJsonClass(String json, Class<T> tClass) throws RuntimeException {
        return GSON.fromJson(json, tClass);
    }

    public static <T> T fromJsonType(String json, Type type) throws RuntimeException {
        return GSON.fromJson(json, type);
    }

    public static String toJsonString(Object object) throws RuntimeException {
        return GSON.toJson(object);
    }

    /**
     * A null return means either a failure or JSON whose value is null, and callers cannot tell
     * the two apart.
     */
    public static <T> T parseElementWithToken(JsonElement json, TypeToken<T> token) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, token.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T parseElementClass(JsonElement json, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T parseElementType(JsonElement json, Type clazz) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T parseJsonWithToken(String json, TypeToken<T> token) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, token.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T parseJsonClass(String json, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Map<String, Object> toMap(Object o) {
        // getAsJsonObject throws IllegalStateException when o serializes to something other than a
        // JSON object, such as a list or a string.
        return jsonObjectToMap(parseJsonObject(GsonUtil.toJsonString(o)));
    }

    public static JsonObject parseJsonObject(String json) {
        JsonParser parser = new JsonParser();
        // Malformed text makes parse throw a Gson parse exception rather than return null.
        JsonElement jsonElement = parser.parse(json);
        return jsonElement.getAsJsonObject();
    }


    public static String toJsonNewGson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    public static List<Object> jsonArrayToList(JsonArray jsonArray) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement jsonElement = jsonArray.get(i);
            // Arrays and objects are converted recursively, while primitives and nulls stay as
            // JsonPrimitive or JsonNull rather than Java strings or numbers. Example: [1,{"b":2}]
            // becomes a list holding JsonPrimitive 1 and a map from b to JsonPrimitive 2.
            if (jsonElement instanceof JsonArray) {
                list.add(jsonArrayToList((JsonArray) jsonElement));
            } else if (jsonElement instanceof JsonObject) {
                list.add(jsonObjectToMap((JsonObject) jsonElement));
            } else {
                list.add(jsonElement);
            }
        }
        return list;
    }

    public static Map<String, Object> jsonObjectToMap(JsonObject jsonObject) {
        // A HashMap does not keep the object's key order.
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof JsonArray) {
                map.put(key, jsonArrayToList((JsonArray) value));
            } else if (value instanceof JsonObject) {
                map.put(key, jsonObjectToMap((JsonObject) value));
            } else {
                map.put(key, value);
            }
        }

        return map;
    }
}
