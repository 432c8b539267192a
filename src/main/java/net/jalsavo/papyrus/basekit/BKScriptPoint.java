package net.jalsavo.papyrus.basekit;

import net.jalsavo.papyrus.sbml.Point;

/**
 * A point seen from script, with read-only x and y. Handed back to Java, it is the Point again.
 */
public class BKScriptPoint extends JSObject {
    private Point mPoint;

    public BKScriptPoint(BKScriptContext context, Point point) {
        super(context);
        mPoint = point;
        defineProperty("x", (double)point.x, READONLY);
        defineProperty("y", (double)point.y, READONLY);
    }

    @Override
    public Object unwrap() {
        return mPoint;
    }
}
