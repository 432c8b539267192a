package net.jalsavo.papyrus;

import android.graphics.Color;

import java.util.HashMap;

import net.jalsavo.papyrus.sbml.Point;

/**
 * One object of a page: its type, identifier and string properties, and the parsers of the
 * markup's typed values.
 *
 * The type names the registered view class, optionally with the object's own kind after the
 * first dot: "tabbar.subview" is a "tabbar" whose "type" property is "subview". Without a kind,
 * the "type" property is the type itself. A missing "id" reads as "".
 */
public class PapyrusObject {
    private final String mType;
    private final HashMap<String, String> mProperties;

    public PapyrusObject(HashMap<String, String> properties) {
        mProperties = new HashMap<>(properties);
        mType = mProperties.containsKey("type") ? mProperties.get("type") : "";
        int dot = mType.indexOf('.');
        mProperties.put("type", (dot >= 0) ? mType.substring(dot + 1) : mType);
        if (!mProperties.containsKey("id")) {
            mProperties.put("id", "");
        }
    }

    public String getType() {
        return mType;
    }

    public String getIdentifier() {
        return mProperties.get("id");
    }

    public String valueForProperty(String property) {
        return mProperties.get(property);
    }

    public void setValueForProperty(String property, String value) {
        mProperties.put(property, value);
    }

    public boolean isEqualToObject(PapyrusObject object) {
        return object != null && mType.equals(object.mType) && mProperties.equals(object.mProperties);
    }

    //----------------------------------------------------------------------------------------------

    /**
     * A colour "#RRGGBB" or "#AARRGGBB", hex "0x1F", or a decimal ("12", "12.7" gives 12).
     */
    public static int intForValue(String value) {
        value = value.trim();
        if (value.startsWith("#")) {
            return Color.parseColor(value);
        }
        if (value.startsWith("0x") || value.startsWith("0X")) {
            return (int)Long.parseLong(value.substring(2), 16);
        }
        return (int)floatForValue(value);
    }

    /**
     * A number; a trailing "%" is dropped ("50%" gives 50). Anything else gives 0.
     */
    public static float floatForValue(String value) {
        value = value.trim();
        if (value.endsWith("%")) {
            value = value.substring(0, value.length() - 1);
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "yes", "true", "on" and "1" (any case) are true; anything else is false.
     */
    public static boolean boolForValue(String value) {
        value = value.trim().toLowerCase();
        return value.equals("yes") || value.equals("true") || value.equals("on") || value.equals("1");
    }

    /**
     * "x,y" gives the point (x, y); a missing part is 0.
     */
    public static Point pointForValue(String value) {
        String[] parts = value.split(",");
        float x = floatForValue(parts[0]);
        float y = (parts.length > 1) ? floatForValue(parts[1]) : 0;
        return new Point(x, y);
    }

    /**
     * An Android intent action: a short name such as "view" or "send" gives
     * "android.intent.action.VIEW"; a dotted name is taken as it is.
     */
    public static String intentForValue(String value) {
        value = value.trim();
        return value.contains(".") ? value : "android.intent.action." + value.toUpperCase();
    }
}
