package net.jalsavo.papyrus.basekit;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * NSDictionary-like typed reads on string-keyed maps. A missing key or a value of another type
 * reads as null (or the given default).
 */
public class NSDictionary {
    /**
     * The value when it is a String, else null. Generic so that callers can take it as the type
     * they expect without a cast.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getStringForKey(HashMap<String, ?> dict, String key) {
        Object value = dict.get(key);
        return (value instanceof String) ? (T)value : null;
    }

    public static String getStringForKey(HashMap<String, ?> dict, String key, String defaultValue) {
        String value = getStringForKey(dict, key);
        return (value != null) ? value : defaultValue;
    }

    /**
     * A Boolean, a number (non-zero is true) or a string: "true"/"yes"/"1" and "false"/"no"/"0"
     * in any case. Anything else gives the default.
     */
    public static boolean getBoolForKey(HashMap<String, ?> dict, String key, boolean defaultValue) {
        Object value = dict.get(key);
        if (value instanceof Boolean) {
            return (Boolean)value;
        }
        if (value instanceof Number) {
            return ((Number)value).doubleValue() != 0;
        }
        if (value instanceof String) {
            String string = ((String)value).trim().toLowerCase();
            if (string.equals("true") || string.equals("yes") || string.equals("1")) {
                return true;
            }
            if (string.equals("false") || string.equals("no") || string.equals("0")) {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * A Uri value, or a string parsed by NSURL.getURLWithString.
     */
    public static Uri getURLForKey(HashMap<String, ?> dict, String key) {
        Object value = dict.get(key);
        if (value instanceof Uri) {
            return (Uri)value;
        }
        return (value instanceof String) ? NSURL.getURLWithString((String)value) : null;
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> getDictionaryForKey(HashMap<String, ?> dict, String key) {
        Object value = dict.get(key);
        return (value instanceof HashMap) ? (HashMap<String, Object>)value : null;
    }

    /**
     * A new map with the entries of both; the second wins on equal keys.
     */
    public static HashMap<String, Object> getDictionaryByAddingEntriesFromDictionary(HashMap<String, Object> dict, HashMap<String, Object> otherDict) {
        HashMap<String, Object> result = new HashMap<>(dict);
        result.putAll(otherDict);
        return result;
    }

    /**
     * The value of "key@locale" (for example "title@ko"), or null when there is none.
     */
    public static String getLocalizedStringForKey(HashMap<String, String> dict, String key, String localeName) {
        return dict.get(String.format("%s@%s", key, localeName));
    }

    /**
     * The map itself, or an empty one for null.
     */
    public static <K, V> HashMap<K, V> safeDictionary(HashMap<K, V> dict) {
        return (dict != null) ? dict : new HashMap<K, V>();
    }

    /**
     * Every non-null value as its string form, for example as request headers.
     */
    public static HashMap<String, String> toVariables(Map<String, ?> dict) {
        HashMap<String, String> variables = new HashMap<>();
        for (Map.Entry<String, ?> entry : dict.entrySet()) {
            if (entry.getValue() != null) {
                variables.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return variables;
    }
}
