package net.jalsavo.papyrus.basekit;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * A rect seen from script, with read-only x, y, width and height. Handed back to Java, it is the
 * Rect again.
 */
public class BKScriptRect extends JSObject {
    private Rect mRect;

    public BKScriptRect(BKScriptContext context, Rect rect) {
        super(context);
        mRect = rect;
        defineProperty("x", (double)rect.x, READONLY);
        defineProperty("y", (double)rect.y, READONLY);
        defineProperty("width", (double)rect.width, READONLY);
        defineProperty("height", (double)rect.height, READONLY);
    }

    @Override
    public Object unwrap() {
        return mRect;
    }
}
