package net.jalsavo.papyrus.sbml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A node of a page document: string properties, objects (each a map of string properties with a
 * "type") and named child sections. SbmlReader builds the tree.
 */
public class Section {
    private final String mName;
    private final Section mParent;
    private final HashMap<String, String> mProperties = new HashMap<>();
    private final ArrayList<HashMap<String, String>> mObjects = new ArrayList<>();
    private final LinkedHashMap<String, Section> mSections = new LinkedHashMap<>();

    public Section(String name, Section parent) {
        mName = name;
        mParent = parent;
    }

    public HashMap<String, String> getProperties() {
        return mProperties;
    }

    public ArrayList<HashMap<String, String>> getObjects() {
        return mObjects;
    }

    public LinkedHashMap<String, Section> getSections() {
        return mSections;
    }

    /**
     * The descendant section with that name, searched depth first in document order, or null.
     */
    public Section getSectionForName(String name) {
        for (Section section : mSections.values()) {
            Section found = name.equals(section.mName) ? section : section.getSectionForName(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * True when the given section lies below this one; a section is not its own ancestor.
     */
    public boolean isAncestorOf(Section section) {
        for (Section parent = section.mParent; parent != null; parent = parent.mParent) {
            if (parent == this) {
                return true;
            }
        }
        return false;
    }
}
