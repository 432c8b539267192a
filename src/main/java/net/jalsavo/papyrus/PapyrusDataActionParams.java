package net.jalsavo.papyrus;

import java.util.HashMap;

import net.jalsavo.papyrus.basekit.NSDictionary;

/**
 * Action params filled from a map; each non-null value is taken in its string form.
 */
public class PapyrusDataActionParams extends PapyrusActionParams {
    public PapyrusDataActionParams(HashMap<String, Object> params) {
        mExtraDict.putAll(NSDictionary.toVariables(params));
    }
}
