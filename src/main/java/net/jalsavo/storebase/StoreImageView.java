package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.PapyrusObject;
import net.jalsavo.papyrus.PapyrusObjectHelper;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.basekit.UIImageView;
import net.jalsavo.papyrus.sbml.Rect;

/**
 * An image of a store page ("image"): the page's image file named by the "image" property, or an
 * image a subclass sets, filling the view.
 */
public class StoreImageView extends StoreObjectView {

    protected UIImageView mImageView;

    public StoreImageView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public void initSubviews() {
        super.initSubviews();
        mImageView = new UIImageView(getContext(), getBounds());
        mImageView.setAutoresizingMask(18);
        addView(mImageView);
    }

    @Override
    public void setObject(PapyrusObject object, PapyrusObjectHelper helper) {
        super.setObject(object, helper);

        String name = valueForProperty("image");
        if (name != null) {
            setImage(helper.getResourceLoader().loadImageNamed(name, true, false));
        }
    }

    public void setImage(UIImage image) {
        mImageView.setImage(image);
    }
}
