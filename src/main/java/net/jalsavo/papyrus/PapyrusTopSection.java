package net.jalsavo.papyrus;

import java.util.HashMap;

import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.sbml.Section;

/**
 * The properties of the section a page view shows (its when-loaded, when-touched, ... actions and
 * scripts).
 */
public class PapyrusTopSection {
    private final Section mSection;

    public PapyrusTopSection(Section section) {
        mSection = section;
    }

    public String valueForProperty(String property) {
        return mSection.getProperties().get(property);
    }

    /**
     * An absent property gives an empty map.
     */
    public HashMap<String, Object> paramsForProperty(String property) {
        String value = valueForProperty(property);
        return (value != null) ? NSString.params(value) : new HashMap<String, Object>();
    }
}
