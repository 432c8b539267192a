package net.jalsavo.papyrus.store;

import java.util.HashMap;

import net.jalsavo.papyrus.basekit.NSDictionary;

/**
 * An event as the store server describes it: a title and a message to prompt the user with.
 */
public class StoreEvent {
    private final HashMap<String, Object> mDataDict;

    public StoreEvent(HashMap<String, Object> dataDict) {
        mDataDict = dataDict;
    }

    public String getTitle() {
        return NSDictionary.getStringForKey(mDataDict, "title");
    }

    public String getMessage() {
        return NSDictionary.getStringForKey(mDataDict, "message");
    }
}
