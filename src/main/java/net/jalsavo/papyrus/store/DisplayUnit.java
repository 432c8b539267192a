package net.jalsavo.papyrus.store;

import java.util.HashMap;

/**
 * One entry shown by a store object view: its identifier, what it belongs to (for example the
 * "showcase" of a given name) and its data, whose values are mostly strings.
 */
public class DisplayUnit {
    private final String mIdentifier;
    private final String mOwnerName;
    private final HashMap<String, Object> mDataDict;

    public DisplayUnit(String identifier, String ownerType, String ownerName, HashMap<String, Object> dataDict) {
        mIdentifier = identifier;
        mOwnerName = ownerName;
        mDataDict = new HashMap<String, Object>(dataDict);
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getOwnerName() {
        return mOwnerName;
    }

    public HashMap<String, Object> getDataDict() {
        return mDataDict;
    }

    /**
     * Merges the entries into the data; they replace values under the same keys.
     */
    public void appendDataDict(HashMap<String, Object> dict) {
        mDataDict.putAll(dict);
    }
}
