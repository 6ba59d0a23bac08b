// Stand-in for the Mapbox Maps SDK (com.mapbox.bindgen): a JSON-like value (null, boolean,
// number, string, list or map) that style properties are passed as. Parses and writes JSON with
// org.json.
package com.mapbox.bindgen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Value {
    private final Object contents;

    private Value(Object contents, boolean unused) {
        this.contents = contents;
    }

    public Value(String value) {
        this(value, false);
    }

    public Value(long value) {
        this(value, false);
    }

    public Value(double value) {
        this(value, false);
    }

    public Value(boolean value) {
        this(value, false);
    }

    public Value(List<Value> value) {
        this(value, false);
    }

    public Value(HashMap<String, Value> value) {
        this(value, false);
    }

    public static Value nullValue() {
        return new Value(null, false);
    }

    /** Wraps a plain Java value (String, Number, Boolean, List, Map or Value) as a Value. */
    public static Value valueOf(Object plain) {
        if (plain == null) return nullValue();
        if (plain instanceof Value) return (Value) plain;
        if (plain instanceof Boolean) return new Value((Boolean) plain);
        if (plain instanceof Integer || plain instanceof Long || plain instanceof Short || plain instanceof Byte) {
            return new Value(((Number) plain).longValue());
        }
        if (plain instanceof Number) return new Value(((Number) plain).doubleValue());
        if (plain instanceof List) {
            List<Value> list = new ArrayList<>();
            for (Object o : (List<?>) plain) list.add(valueOf(o));
            return new Value(list);
        }
        if (plain instanceof Map) {
            HashMap<String, Value> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) plain).entrySet()) {
                map.put(String.valueOf(e.getKey()), valueOf(e.getValue()));
            }
            return new Value(map);
        }
        return new Value(String.valueOf(plain));
    }

    public Object getContents() {
        return contents;
    }

    public static Expected<String, Value> fromJson(String json) {
        try {
            return Expected.value(fromJsonObject(new JSONTokener(json).nextValue()));
        } catch (JSONException e) {
            return Expected.error(e.getMessage());
        }
    }

    private static Value fromJsonObject(Object o) throws JSONException {
        if (o == null || o == JSONObject.NULL) return nullValue();
        if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            List<Value> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(fromJsonObject(a.get(i)));
            return new Value(list);
        }
        if (o instanceof JSONObject) {
            JSONObject obj = (JSONObject) o;
            HashMap<String, Value> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, fromJsonObject(obj.get(k)));
            }
            return new Value(map);
        }
        return valueOf(o);
    }

    public String toJson() {
        Object o = toJsonObject(this);
        return o instanceof String ? JSONObject.quote((String) o) : String.valueOf(o);
    }

    private static Object toJsonObject(Value v) {
        Object c = v.contents;
        if (c == null) return JSONObject.NULL;
        if (c instanceof List) {
            JSONArray a = new JSONArray();
            for (Object o : (List<?>) c) a.put(toJsonObject((Value) o));
            return a;
        }
        if (c instanceof Map) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) c).entrySet()) {
                try {
                    obj.put(String.valueOf(e.getKey()), toJsonObject((Value) e.getValue()));
                } catch (JSONException ignored) {
                }
            }
            return obj;
        }
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value && Objects.equals(contents, ((Value) o).contents);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(contents);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
