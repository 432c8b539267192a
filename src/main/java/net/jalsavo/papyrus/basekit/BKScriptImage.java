package net.jalsavo.papyrus.basekit;

import net.jalsavo.papyrus.sbml.Size;

/**
 * An image seen from script, with its read-only width and height. Handed back to Java (for
 * example to a view's bridge), it is the UIImage again.
 */
public class BKScriptImage extends JSObject {
    private UIImage mImage;

    public BKScriptImage(BKScriptContext context, UIImage image) {
        super(context);
        mImage = image;
        Size size = image.getSize();
        defineProperty("width", (double)size.width, READONLY);
        defineProperty("height", (double)size.height, READONLY);
    }

    @Override
    public Object unwrap() {
        return mImage;
    }
}
