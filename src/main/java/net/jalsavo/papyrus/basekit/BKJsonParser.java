package net.jalsavo.papyrus.basekit;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON text to plain collections: objects become HashMap<String, Object>, arrays ArrayList<Object>,
 * JSON null becomes null; strings, numbers and booleans stay as they are.
 */
public class BKJsonParser {
    /**
     * The JSON held by a data URL, "data:[type][;base64],payload" (the payload percent-encoded
     * or base64), or null when it is not a data URL or not JSON.
     */
    public static Object parseDataURL(String url) {
        int comma = url.indexOf(',');
        if (!url.startsWith("data:") || comma < 0) {
            return null;
        }
        String header = url.substring(5, comma);
        String payload = url.substring(comma + 1);
        String json;
        if (header.endsWith(";base64")) {
            try {
                json = new String(Base64.getMimeDecoder().decode(payload), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            json = Uri.decode(payload);
        }
        return parseJSONString(json);
    }

    /**
     * The value of the JSON text, or null when it is not JSON.
     */
    public static Object parseJSONString(String json) {
        try {
            return toObject(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            return null;
        }
    }

    private static Object toObject(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject)value;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toObject(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray)value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toObject(array.get(i)));
            }
            return list;
        }
        return (value == JSONObject.NULL) ? null : value;
    }
}
