package net.jalsavo.papyrus;

import java.util.HashMap;

import net.jalsavo.papyrus.basekit.NSDictionary;

/**
 * An installable package (an app or content) as PackageStorage keeps it: its identifier and its
 * data, such as "type", "title" and "channel".
 */
public class PapyrusPackage {
    private final String mIdentifier;
    private final HashMap<String, Object> mDataDict;

    public PapyrusPackage(String identifier, HashMap<String, Object> dataDict) {
        mIdentifier = identifier;
        mDataDict = dataDict;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public HashMap<String, Object> getDataDict() {
        return mDataDict;
    }

    public String getType() {
        return NSDictionary.getStringForKey(mDataDict, "type");
    }

    public String getTitle() {
        return NSDictionary.getStringForKey(mDataDict, "title");
    }

    public String getChannel() {
        return NSDictionary.getStringForKey(mDataDict, "channel");
    }
}
