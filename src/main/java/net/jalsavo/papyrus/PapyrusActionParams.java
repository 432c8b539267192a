/*
 * Holds string key-value pairs and reads them back as typed values, with an optional prefix that
 * scopes which keys are seen. Every read goes through valueForProperty, which prepends the prefix,
 * while setValueForProperty stores keys as given, so a writer must include the prefix itself. Each
 * typed getter converts only a value that is present and otherwise returns its own fallback, such
 * as a default argument, null, zero, the origin point or an empty map.
 */
package net.jalsavo.papyrus;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.jalsavo.papyrus.basekit.NSDateFormatter;
import net.jalsavo.papyrus.basekit.NSLocale;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.NSTimeZone;
import net.jalsavo.papyrus.basekit.NSURL;
import net.jalsavo.papyrus.sbml.Point;
import net.jalsavo.papyrus.store.DisplayUnit;

public class PapyrusActionParams {
    private String mPrefix;
    private DisplayUnit mDisplayUnit;
    /**
     * Raw store of every key; the prefix filters reads but never changes what is kept here.
     */
    protected HashMap<String, String> mExtraDict = new HashMap<String, String>();
    public PapyrusActionParams() {
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setDisplayUnit(DisplayUnit displayUnit) {
        mDisplayUnit = displayUnit;
    }

    public DisplayUnit getDisplayUnit() {
        return mDisplayUnit;
    }

    /**
     * With a prefix, keeps only keys that start with it, so prefix "a-" keeps "a-x" but not "x" or
     * "b-a-x"; without one it returns every key. Returned keys still carry the prefix.
     */
    public ArrayList<String> getProperties() {
        if (mPrefix != null) {
            ArrayList<String> properties = new ArrayList<String>();

            for (String key : mExtraDict.keySet()) {
                if (key.indexOf(mPrefix) == 0) {
                    properties.add(key);
                }
            }
            return properties;
        } else {
            return new ArrayList<String>(mExtraDict.keySet());
        }
    }

    /**
     * Keys come from getProperties, so they still carry the prefix and match the raw map, not the
     * names valueForProperty expects.
     */
    public HashMap<String, Object> getAllValues() {
        HashMap<String, Object> allValues = new HashMap<String, Object>();
        for (String property : getProperties()) {
            allValues.put(property, mExtraDict.get(property));
        }
        return allValues;
    }

    /**
     * Adds the prefix before the lookup; a missing key gives null.
     */
    public String valueForProperty(String property) {
        property = getActualProperty(property);

        String value;
        if ((value = mExtraDict.get(property)) != null) {
            return value;
        }
        return null;
    }

    public String getActualProperty(String property) {
        if (mPrefix != null) {
            // With prefix "a-", property "x" becomes "a-x".
            property = String.format("%s%s", mPrefix, property);
        }
        return property;
    }

    /**
     * Stores the key verbatim, with no prefix added, unlike every lookup.
     */
    public void setValueForProperty(String property, String value) {
        mExtraDict.put(property, value);
    }

    public String valueForProperty(String property, String defaultValue) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Only an absent value yields defaultValue; a present one is always converted by
     * PapyrusObject.intForValue.
     */
    public int intValueForProperty(String property, int defaultValue) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return PapyrusObject.intForValue(value);
        }
        return defaultValue;
    }

    public float floatValueForProperty(String property, float defaultValue) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return PapyrusObject.floatForValue(value);
        }
        return defaultValue;
    }

    public boolean boolValueForProperty(String property, boolean defaultValue) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return PapyrusObject.boolForValue(value);
        }
        return defaultValue;
    }

    public Point pointForProperty(String property) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return PapyrusObject.pointForValue(value);
        }
        // No value gives the point (0, 0) rather than null.
        return new Point(0.0F, 0.0F);
    }

    public Uri URLForProperty(String property) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return NSURL.getURLWithString(value);
        }
        return null;
    }

    /**
     * Parses with a formatter shared per class name, using the date-format property or "yyyy-MM-dd
     * HH:mm:ss", and the date-locale property when set; those two are looked up with the prefix as
     * well.
     */
    public Date dateForProperty(String property) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            NSDateFormatter formatter = NSDateFormatter.getSharedFormatterForIdentifier(this.getClass().getName());
            String dateFormat = valueForProperty("date-format", "yyyy-MM-dd HH:mm:ss");
            NSLocale locale = localeForProperty("date-locale");

            // The formatter is shared, so setting its format and locale and parsing happen under
            // one lock, keeping another caller from changing it between these steps.
            synchronized (formatter) {
                formatter.setDateFormat(dateFormat);
                if (locale != null) {
                    formatter.setLocale(locale);
                }
                return formatter.getDateFromString(value);
            }
        }
        return null;
    }

    public long timeIntervalForProperty(String property) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return NSString.timeInterval(value);
        }
        // An absent value gives 0.
        return 0;
    }

    public NSLocale localeForProperty(String property) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return NSLocale.getLocaleWithIdentifier(value);
        }
        return null;
    }

    public NSTimeZone timeZoneForProperty(String property) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return NSTimeZone.getTimeZoneWithAbbreviation(value);
        }
        return null;
    }

    public ArrayList<String> valuesForProperty(String property) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return NSString.values(value);
        }
        return null;
    }

    public ArrayList<String> optionsForProperty(String property) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return NSString.options(value);
        }
        return null;
    }

    public HashMap<String, Object> paramsForProperty(String property) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return NSString.params(value);
        }
        // An absent value gives an empty map, not null, unlike the list getters above.
        return new HashMap<String, Object>();
    }

    public String intentForProperty(String property) {
        String value;
        if ((value = valueForProperty(property)) != null) {
            return PapyrusObject.intentForValue(value);
        }
        return null;
    }

    /**
     * Returns true as soon as any one property has a value; an empty list gives false.
     */
    public boolean hasValueForProperties(ArrayList<String> properties) {
        for (String property : properties) {
            if (valueForProperty(property) != null) {
                return true;
            }
        }
        return false;
    }
}
