package net.jalsavo.papyrus.basekit;

import java.time.ZoneId;
import java.util.TimeZone;

/**
 * A time zone by abbreviation, as NSTimeZone: "UTC", "GMT", "KST", "JST", "PST" and the other
 * abbreviations Java knows. An unknown one gives null.
 */
public class NSTimeZone {
    private final TimeZone mTimeZone;

    private NSTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    public static NSTimeZone getTimeZoneWithAbbreviation(String abbreviation) {
        String zoneId = abbreviation.equals("KST") ? "Asia/Seoul" : ZoneId.SHORT_IDS.getOrDefault(abbreviation, abbreviation);
        TimeZone timeZone = TimeZone.getTimeZone(zoneId);
        // TimeZone answers GMT for a name it does not know.
        if (timeZone.getID().equals("GMT") && !abbreviation.equals("GMT")) {
            return null;
        }
        return new NSTimeZone(timeZone);
    }

    public TimeZone getTimeZone() {
        return mTimeZone;
    }
}
