// Stand-in for the markup engine ("sbml", a native parser and renderer that is not had): it reads
// page documents written as plain JSON into Section trees instead of the engine's own markup.
package net.jalsavo.papyrus.sbml;

import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A page or section is
 * {"properties": {"name": "value", ...}, "objects": [{"type": "label", "id": "title", ...}, ...],
 *  "sections": {"name": {same shape}, ...}}.
 * Every value becomes a string: numbers and booleans as written, an array as a value list
 * ("a,b"), an object as params ("key=value&other=a%20b", nested objects percent-encoded).
 */
public class SbmlReader {

    /**
     * The top section of the document, or null when the text is not such a JSON document.
     */
    public static Section readSection(String text) {
        try {
            return readSection(new JSONObject(text), null, null);
        } catch (JSONException e) {
            Log.e("SbmlReader", "page not readable: " + e.getMessage());
            return null;
        }
    }

    private static Section readSection(JSONObject json, String name, Section parent) throws JSONException {
        Section section = new Section(name, parent);
        JSONObject properties = json.optJSONObject("properties");
        if (properties != null) {
            readProperties(properties, section.getProperties());
        }
        JSONArray objects = json.optJSONArray("objects");
        for (int i = 0; objects != null && i < objects.length(); i++) {
            HashMap<String, String> object = new HashMap<>();
            readProperties(objects.getJSONObject(i), object);
            section.getObjects().add(object);
        }
        JSONObject sections = json.optJSONObject("sections");
        if (sections != null) {
            for (Iterator<String> keys = sections.keys(); keys.hasNext(); ) {
                String key = keys.next();
                section.getSections().put(key, readSection(sections.getJSONObject(key), key, section));
            }
        }
        return section;
    }

    private static void readProperties(JSONObject json, HashMap<String, String> properties) throws JSONException {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!json.isNull(key)) {
                properties.put(key, stringForValue(json.get(key)));
            }
        }
    }

    private static String stringForValue(Object value) throws JSONException {
        StringBuilder string = new StringBuilder();
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject)value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (string.length() > 0) {
                    string.append('&');
                }
                string.append(Uri.encode(key)).append('=').append(Uri.encode(stringForValue(json.get(key))));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray)value;
            for (int i = 0; i < array.length(); i++) {
                string.append(i > 0 ? "," : "").append(stringForValue(array.get(i)));
            }
        } else {
            string.append(value);
        }
        return string.toString();
    }
}
