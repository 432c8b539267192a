package net.jalsavo.papyrus.basekit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NSString-like helpers on plain Java strings, and the parsers of the markup's value forms.
 */
public class NSString {
    private static final Pattern sLeadingNumber = Pattern.compile("^\\d+");
    private static final Pattern sHTMLEntity = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);");

    public static String safeString(String string) {
        return (string != null) ? string : "";
    }

    /**
     * Compares dotted versions part by part as numbers: "3.10" is above "3.9", and "3.2" equals
     * "3.2.0". Gives -1, 0 or 1.
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            long part1 = (i < parts1.length) ? leadingNumber(parts1[i]) : 0;
            long part2 = (i < parts2.length) ? leadingNumber(parts2[i]) : 0;
            if (part1 != part2) {
                return (part1 < part2) ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        Matcher matcher = sLeadingNumber.matcher(part.trim());
        return matcher.find() ? Long.parseLong(matcher.group()) : 0;
    }

    /**
     * Splits at every occurrence of the separator, keeping empty parts.
     */
    public static ArrayList<String> getComponentsSeparatedByString(String string, String separator) {
        return new ArrayList<>(Arrays.asList(string.split(Pattern.quote(separator), -1)));
    }

    public static NSRange getRangeOfString(String string, String searchString) {
        int index = string.indexOf(searchString);
        return (index >= 0) ? new NSRange(index, searchString.length()) : new NSRange(NSRange.NSNotFound, 0);
    }

    public static String getSubstringToIndex(String string, int index) {
        return string.substring(0, index);
    }

    public static String getSubstringFromIndex(String string, int index) {
        return string.substring(index);
    }

    public static String getStringByReplacingCharactersInRange(String string, NSRange range, String replacement) {
        return string.substring(0, (int)range.location) + replacement + string.substring((int)range.getMax());
    }

    /**
     * Joins with one "/" between the parts; "" and "a" give "a", "/tmp/" and "a" give "/tmp/a".
     * Repeated and trailing slashes are dropped.
     */
    public static String getStringByAppendingPathComponent(String path, String component) {
        String joined = path.isEmpty() ? component : path + "/" + component;
        joined = joined.replaceAll("/{2,}", "/");
        return (joined.length() > 1 && joined.endsWith("/")) ? joined.substring(0, joined.length() - 1) : joined;
    }

    /**
     * "lib/util/main.js" gives "lib/util", "main.js" gives "", "/a" gives "/".
     */
    public static String getStringByDeletingLastPathComponent(String path) {
        if (path == null) {
            return null;
        }
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int index = path.lastIndexOf('/');
        if (index < 0) {
            return "";
        }
        return (index == 0) ? "/" : path.substring(0, index);
    }

    /**
     * Turns the two characters "\n" written in markup or messages into line breaks.
     */
    public static String getStringByUnescapingNewline(String string) {
        return (string != null) ? string.replace("\\n", "\n") : null;
    }

    /**
     * A number without a needless fraction: 90.0 gives "90", 90.5 gives "90.5".
     */
    public static String getStringWithDouble(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            return String.valueOf((long)value);
        }
        return String.valueOf(value);
    }

    /**
     * Decodes character references: "&amp;" gives "&", "&#65;" and "&#x41;" give "A".
     */
    public static String HTMLDecodedString(String string) {
        if (string == null) {
            return null;
        }
        Matcher matcher = sHTMLEntity.matcher(string);
        StringBuffer decoded = new StringBuffer();
        while (matcher.find()) {
            String entity = matcher.group(1);
            String replacement;
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                replacement = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            } else if (entity.startsWith("#")) {
                replacement = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            } else {
                replacement = entity.equals("amp") ? "&" : entity.equals("lt") ? "<" : entity.equals("gt") ? ">"
                        : entity.equals("quot") ? "\"" : entity.equals("apos") ? "'" : "\u00a0";
            }
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(decoded);
        return decoded.toString();
    }

    //----------------------------------------------------------------------------------------------
    // Value forms of the markup's properties
    //----------------------------------------------------------------------------------------------

    /**
     * A value list is comma-separated: "a, b ,c" gives [a, b, c].
     */
    public static ArrayList<String> values(String value) {
        ArrayList<String> values = new ArrayList<>();
        for (String item : value.split(",", -1)) {
            values.add(item.trim());
        }
        return values;
    }

    /**
     * Options are words separated by white space: "loop  autoplay" gives [loop, autoplay].
     */
    public static ArrayList<String> options(String value) {
        ArrayList<String> options = new ArrayList<>();
        for (String option : value.trim().split("\\s+")) {
            if (!option.isEmpty()) {
                options.add(option);
            }
        }
        return options;
    }

    /**
     * Params are written as a query: "key=value&other=a%20b". Nested params are a value in the
     * same form, percent-encoded ("params=a%3D1%26b%3D2").
     */
    public static HashMap<String, Object> params(String value) {
        return NSURL.parseParams(value);
    }

    /**
     * A time interval in milliseconds from "[[hh:]mm:]ss[.fff]": "90.5" gives 90500, "1:30" gives
     * 90000, "1:00:00" gives 3600000.
     */
    public static long timeInterval(String value) {
        double seconds = 0;
        for (String part : value.trim().split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part.trim());
        }
        return Math.round(seconds * 1000);
    }
}
