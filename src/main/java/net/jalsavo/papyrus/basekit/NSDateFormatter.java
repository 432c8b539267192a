package net.jalsavo.papyrus.basekit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Parses dates by a pattern (SimpleDateFormat's), as NSDateFormatter. Shared formatters are kept
 * per identifier; their users lock them while they configure and use them.
 */
public class NSDateFormatter {
    private static final HashMap<String, NSDateFormatter> sSharedFormatters = new HashMap<>();

    private String mDateFormat = "yyyy-MM-dd HH:mm:ss";
    private Locale mLocale = Locale.getDefault();

    public static NSDateFormatter getSharedFormatterForIdentifier(String identifier) {
        synchronized (sSharedFormatters) {
            NSDateFormatter formatter = sSharedFormatters.get(identifier);
            if (formatter == null) {
                formatter = new NSDateFormatter();
                sSharedFormatters.put(identifier, formatter);
            }
            return formatter;
        }
    }

    public void setDateFormat(String dateFormat) {
        mDateFormat = dateFormat;
    }

    public void setLocale(NSLocale locale) {
        mLocale = locale.getLocale();
    }

    /**
     * Null when the string does not match the format.
     */
    public Date getDateFromString(String string) {
        SimpleDateFormat format = new SimpleDateFormat(mDateFormat, mLocale);
        format.setLenient(false);
        try {
            return format.parse(string);
        } catch (ParseException e) {
            return null;
        }
    }
}
