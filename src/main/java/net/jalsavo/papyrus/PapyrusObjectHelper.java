package net.jalsavo.papyrus;

import java.lang.reflect.Method;

import net.jalsavo.papyrus.basekit.UIView;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;

/**
 * Resolves an object's lengths and frame against the view that holds it, and gives the object's
 * views the page's resource loader. A length is a number, or a percentage of the container's
 * width (of its height for "y" and heights).
 */
public class PapyrusObjectHelper {
    private final PapyrusObject mObject;
    private final PapyrusResourceLoader mResourceLoader;
    private final UIView mContainer;

    public PapyrusObjectHelper(PapyrusObject object, PapyrusResourceLoader resourceLoader, UIView container) {
        mObject = object;
        mResourceLoader = resourceLoader;
        mContainer = container;
    }

    public PapyrusResourceLoader getResourceLoader() {
        return mResourceLoader;
    }

    /**
     * 0 when the property is absent.
     */
    public float resolveLengthForProperty(String property) {
        String value = mObject.valueForProperty(property);
        if (value == null) {
            return 0;
        }
        Rect bounds = mContainer.getBounds();
        boolean vertical = property.equals("y") || property.endsWith("height");
        float length = PapyrusObject.floatForValue(value);
        return value.trim().endsWith("%") ? length * (vertical ? bounds.height : bounds.width) / 100 : length;
    }

    /**
     * The frame from "x", "y", "width" and "height". A missing size is the one the view class
     * gives through its static getSizeWithHelper(helper, bounds) when that is not 0, else the
     * container's.
     */
    public Rect getFrame() {
        Rect bounds = mContainer.getBounds();
        Size size = new Size(bounds.width, bounds.height);
        Class<?> viewClass = PapyrusObjectView.getObjectClassForType(mObject.getType());
        try {
            Method method = viewClass.getMethod("getSizeWithHelper", PapyrusObjectHelper.class, Rect.class);
            Size classSize = (Size)method.invoke(null, this, bounds);
            size.width = (classSize.width > 0) ? classSize.width : size.width;
            size.height = (classSize.height > 0) ? classSize.height : size.height;
        } catch (ReflectiveOperationException e) {
            // the class gives no size of its own
        }
        float width = (mObject.valueForProperty("width") != null) ? resolveLengthForProperty("width") : size.width;
        float height = (mObject.valueForProperty("height") != null) ? resolveLengthForProperty("height") : size.height;
        return new Rect(resolveLengthForProperty("x"), resolveLengthForProperty("y"), width, height);
    }
}
