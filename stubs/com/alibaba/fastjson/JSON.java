// Stand-in for fastjson's JSON facade: parses and writes JSON text with Gson.
package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

/**
 * Parses text into JSONObject and JSONArray trees through Gson's JsonParser and toValue, and binds
 * beans with the shared GSON. That GSON's factory makes JSONObject fields and Map<String, Object
 * or String> fields come back as JSONObject. Null or blank text makes each parse method return
 * null.
 */
public class JSON {

    /** Gson that reads Map<String, Object or String> bean fields as JSONObject values (string values for Map<String, String>), as fastjson does; maps of beans stay Gson's. */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapterFactory(new TypeAdapterFactory() {
                @Override
                public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                    Class<? super T> raw = type.getRawType();
                    if (!raw.isAssignableFrom(JSONObject.class) && raw != JSONArray.class) {
                        return null;
                    }
                    if (type.getType() instanceof ParameterizedType && raw != JSONArray.class) {
                        java.lang.reflect.Type valueType = ((ParameterizedType) type.getType()).getActualTypeArguments()[1];
                        if (valueType != Object.class && valueType != String.class) {
                            return null;
                        }
                    }
                    final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
                    final boolean stringValues = type.getType() instanceof ParameterizedType
                            && ((ParameterizedType) type.getType()).getActualTypeArguments()[1] == String.class;
                    return new TypeAdapter<T>() {
                        @Override
                        public void write(JsonWriter out, T value) throws IOException {
                            delegate.write(out, value);
                        }

                        @Override
                        @SuppressWarnings("unchecked")
                        public T read(JsonReader in) throws IOException {
                            Object value = toValue(JsonParser.parseReader(in));
                            if (stringValues && value instanceof JSONObject) {
                                for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) {
                                    e.setValue(e.getValue() == null ? null : e.getValue().toString());
                                }
                            }
                            return (T) value;
                        }
                    };
                }
            })
            .create();

    public static JSONObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return (JSONObject) toValue(JsonParser.parseString(text));
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        if (clazz.isAssignableFrom(JSONObject.class)) {
            return (T) parseObject(text);
        }
        return GSON.fromJson(text, clazz);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
            array.add(GSON.fromJson(e, clazz));
        }
        @SuppressWarnings("unchecked") List<T> list = (List<T>) (List<?>) array;
        return list;
    }

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }

    /** Gson tree to plain values: objects to JSONObject, arrays to JSONArray, numbers to Integer/Long/BigDecimal. */
    static Object toValue(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                obj.put(entry.getKey(), toValue(entry.getValue()));
            }
            return obj;
        }
        if (e.isJsonArray()) {
            JSONArray array = new JSONArray();
            for (JsonElement item : e.getAsJsonArray()) {
                array.add(toValue(item));
            }
            return array;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        String num = p.getAsString();
        if (num.contains(".") || num.contains("e") || num.contains("E")) {
            return new BigDecimal(num);
        }
        BigInteger big = new BigInteger(num);
        if (big.bitLength() < 32) {
            return big.intValue();
        }
        return big.bitLength() < 64 ? (Object) big.longValue() : big;
    }
}
