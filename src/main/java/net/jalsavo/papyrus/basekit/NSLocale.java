package net.jalsavo.papyrus.basekit;

import java.util.Locale;

/**
 * A locale by identifier, as NSLocale: "ko_KR" and "en-US" both work.
 */
public class NSLocale {
    private final Locale mLocale;

    private NSLocale(Locale locale) {
        mLocale = locale;
    }

    public static NSLocale getLocaleWithIdentifier(String identifier) {
        return new NSLocale(Locale.forLanguageTag(identifier.replace('_', '-')));
    }

    public Locale getLocale() {
        return mLocale;
    }
}
