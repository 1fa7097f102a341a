// Stand-in for fastjson's JSONObject: an ordered map of JSON values, written as JSON text through Gson.
package com.alibaba.fastjson;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A LinkedHashMap of parsed values that keeps keys in insertion order, unlike fastjson's default
 * JSONObject, which does not; its getters convert stored strings, maps and beans when read.
 */
public class JSONObject extends LinkedHashMap<String, Object> {

    public JSONObject() {
    }

    public JSONObject(Map<String, Object> map) {
        super(map);
    }

    public static JSONObject parseObject(String text) {
        return JSON.parseObject(text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    public JSONObject getJSONObject(String key) {
        Object value = get(key);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return JSON.parseObject((String) value);
        }
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        return (JSONObject) JSON.toValue(JSON.GSON.toJsonTree(value));
    }

    public JSONArray getJSONArray(String key) {
        return JSONArray.toArray(get(key));
    }

    public String toJSONString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
