// Stand-in for fastjson's JSONArray: a list of JSON values, written as JSON text through Gson.
package com.alibaba.fastjson;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of parsed values; toArray turns a collection, a bean value or JSON text into one.
 */
public class JSONArray extends ArrayList<Object> {

    public JSONArray() {
    }

    public JSONArray(Collection<?> items) {
        super(items);
    }

    static JSONArray toArray(Object value) {
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value);
        }
        String text = value instanceof String ? (String) value : JSON.toJSONString(value);
        return (JSONArray) JSON.toValue(com.google.gson.JsonParser.parseString(text));
    }

    public String getString(int index) {
        Object value = get(index);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
