/*
 * Stand-in for React Native's argument factory (host program, not rebuilt here). Its maps and
 * arrays hold their values as JSON, the form in which the scripts receive them.
 */
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Arguments {
    public static WritableMap createMap() {
        return new JsonMap();
    }

    public static WritableArray createArray() {
        return new JsonArray();
    }

    /**
     * React Native's createMap returns a native-backed map; this one keeps its values in an
     * org.json JSONObject, so a NaN or infinite double makes put fail with an
     * IllegalArgumentException wrapping the JSONException.
     */
    private static class JsonMap implements WritableMap {
        final JSONObject json = new JSONObject();

        private void put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override public void putNull(String key) { put(key, JSONObject.NULL); }
        @Override public void putBoolean(String key, boolean value) { put(key, value); }
        @Override public void putDouble(String key, double value) { put(key, value); }
        @Override public void putInt(String key, int value) { put(key, value); }
        @Override public void putString(String key, String value) { put(key, value); }
        @Override public void putArray(String key, WritableArray value) { put(key, ((JsonArray) value).json); }
        @Override public void putMap(String key, WritableMap value) { put(key, ((JsonMap) value).json); }

        @Override
        public String toString() {
            return json.toString();
        }
    }

    private static class JsonArray implements WritableArray {
        final JSONArray json = new JSONArray();

        @Override public void pushNull() { json.put(JSONObject.NULL); }
        @Override public void pushBoolean(boolean value) { json.put(value); }
        @Override public void pushDouble(double value) { json.put(Double.valueOf(value)); }
        @Override public void pushInt(int value) { json.put(value); }
        @Override public void pushString(String value) { json.put(value); }
        @Override public void pushArray(WritableArray array) { json.put(((JsonArray) array).json); }
        @Override public void pushMap(WritableMap map) { json.put(((JsonMap) map).json); }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
