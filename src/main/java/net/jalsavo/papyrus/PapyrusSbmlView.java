package net.jalsavo.papyrus;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.jalsavo.papyrus.basekit.BKView;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Section;
import net.jalsavo.papyrus.sbml.Size;

/**
 * Shows one section of a page: one object view per object, in document order, each made by the
 * delegate and laid out by its object's frame (laid out again when this view's size changes).
 *
 * Objects are found by their "id", "group", "owner" and "pair" properties; a form is the objects
 * whose "form" property names it, and its data maps each object's id to its value. An id and a
 * form also reach into the section objects.
 */
public class PapyrusSbmlView extends BKView {

    public interface Delegate {
        PapyrusObjectView sbmlViewCreateViewForObject(PapyrusSbmlView sbmlView, PapyrusObject object, PapyrusObjectHelper helper);
        void sbmlViewDidFinishLoading(PapyrusSbmlView sbmlView);
        void sbmlViewDidSelectItemForTabBarViewWithIdentifier(PapyrusSbmlView sbmlView, PapyrusTabBarView tabBarView, String identifier);
    }

    private Delegate mDelegate;
    private boolean mUsesBackgroundLoading;
    private PapyrusPage mPage;
    private Section mSection;
    private ArrayList<PapyrusObject> mObjects = new ArrayList<>();
    private ArrayList<PapyrusObjectView> mObjectViews = new ArrayList<>();

    public PapyrusSbmlView(Context context, Rect frame) {
        super(context, frame);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    /**
     * When set, the page is read in the background and the views are made on the main thread
     * afterwards.
     */
    public void setUsesBackgroundLoading(boolean usesBackgroundLoading) {
        mUsesBackgroundLoading = usesBackgroundLoading;
    }

    public boolean usesBackgroundLoading() {
        return mUsesBackgroundLoading;
    }

    /**
     * Shows the named section of the page (its top section for null) in place of what was shown,
     * then tells the delegate. Views whose objects are equal to new ones are kept; the others are
     * released. A section the page lacks shows nothing.
     */
    public void loadSection(final PapyrusPage page, final String sectionName) {
        if (mUsesBackgroundLoading) {
            BaseKit.performBlockInBackground(new Runnable() {
                @Override
                public void run() {
                    final Section section = page.getSectionForName(sectionName);
                    BaseKit.performBlockOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showSection(page, section, sectionName);
                        }
                    });
                }
            });
        } else {
            showSection(page, page.getSectionForName(sectionName), sectionName);
        }
    }

    private void showSection(PapyrusPage page, Section section, String sectionName) {
        if (section == null) {
            Log.w("SbmlView", String.format("no section %s in %s", sectionName, page.getPath()));
            section = new Section(sectionName, null);
        }
        ArrayList<PapyrusObjectView> oldViews = mObjectViews;
        mPage = page;
        mSection = section;
        mObjects = new ArrayList<>();
        mObjectViews = new ArrayList<>();

        for (HashMap<String, String> properties : section.getObjects()) {
            PapyrusObject object = new PapyrusObject(properties);
            if (PapyrusObjectView.getObjectClassForType(object.getType()) == null) {
                Log.w("SbmlView", "no view class for type " + object.getType());
                continue;
            }
            PapyrusObjectView objectView = null;
            for (PapyrusObjectView oldView : oldViews) {
                if (oldView.isEqualToObject(object)) {
                    objectView = oldView;
                    break;
                }
            }
            if (objectView == null) {
                objectView = mDelegate.sbmlViewCreateViewForObject(this, object, new PapyrusObjectHelper(object, page.getResourceLoader(), this));
            }
            oldViews.remove(objectView);
            mObjects.add(object);
            mObjectViews.add(objectView);
            if (objectView.getParent() == null) {
                addView(objectView);
            }
        }
        for (PapyrusObjectView oldView : oldViews) {
            oldView.deactivate();
            oldView.removeFromSuperview();
            oldView.release();
        }
        mDelegate.sbmlViewDidFinishLoading(this);
    }

    @Override
    protected void didChangeSize(Size size) {
        super.didChangeSize(size);
        for (PapyrusObjectView objectView : mObjectViews) {
            objectView.setFrame(objectView.getObjectHelper().getFrame());
        }
    }

    public PapyrusPage getPage() {
        return mPage;
    }

    public Section getSectionNode() {
        return mSection;
    }

    /**
     * The properties of the shown section, or null before a section is shown.
     */
    public PapyrusTopSection getTopSection() {
        return (mSection != null) ? new PapyrusTopSection(mSection) : null;
    }

    public ArrayList<PapyrusObject> getObjects() {
        return mObjects;
    }

    public ArrayList<PapyrusObjectView> getObjectViews() {
        return mObjectViews;
    }

    //----------------------------------------------------------------------------------------------

    public PapyrusObject getObjectForIdentifier(String identifier) {
        ArrayList<PapyrusObject> objects = getObjectsForProperty("id", identifier);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public ArrayList<PapyrusObject> getObjectsForGroup(String group) {
        return getObjectsForProperty("group", group);
    }

    public ArrayList<PapyrusObject> getObjectsForOwner(String owner) {
        return getObjectsForProperty("owner", owner);
    }

    public ArrayList<PapyrusObject> getObjectsForPair(String pair) {
        return getObjectsForProperty("pair", pair);
    }

    /**
     * The objects of the group in a random order.
     */
    public ArrayList<PapyrusObject> getRandomObjectsForGroup(String group) {
        ArrayList<PapyrusObject> objects = getObjectsForGroup(group);
        Collections.shuffle(objects);
        return objects;
    }

    /**
     * The group names in document order, each once.
     */
    public ArrayList<String> enumerateGroups() {
        ArrayList<String> groups = new ArrayList<>();
        for (PapyrusObject object : mObjects) {
            String group = object.valueForProperty("group");
            if (group != null && !groups.contains(group)) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * The objects marked "reusable".
     */
    public ArrayList<PapyrusObject> getReusableObjects() {
        return getObjectsForProperty("reusable", null);
    }

    private ArrayList<PapyrusObject> getObjectsForProperty(String property, String value) {
        ArrayList<PapyrusObject> objects = new ArrayList<>();
        for (PapyrusObject object : mObjects) {
            String objectValue = object.valueForProperty(property);
            if ((value != null) ? value.equals(objectValue) : (objectValue != null && PapyrusObject.boolForValue(objectValue))) {
                objects.add(object);
            }
        }
        return objects;
    }

    /**
     * The object view of the id, else the one of that id inside a section object.
     */
    public PapyrusObjectView getObjectViewForIdentifier(String identifier) {
        for (PapyrusObjectView objectView : mObjectViews) {
            if (objectView.getIdentifier().equals(identifier)) {
                return objectView;
            }
        }
        for (PapyrusObjectView objectView : mObjectViews) {
            PapyrusObjectView inner = (objectView instanceof PapyrusSectionView) ? ((PapyrusSectionView)objectView).mSbmlView.getObjectViewForIdentifier(identifier) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    public ArrayList<PapyrusObjectView> getObjectViewsForOwner(String owner) {
        ArrayList<PapyrusObjectView> objectViews = new ArrayList<>();
        for (PapyrusObjectView objectView : mObjectViews) {
            if (owner.equals(objectView.valueForProperty("owner"))) {
                objectViews.add(objectView);
            }
        }
        return objectViews;
    }

    /**
     * The value of each object of the form that has an id, by id, section objects' own included.
     */
    public HashMap<String, Object> getFormDataForIdentifier(String identifier) {
        HashMap<String, Object> formData = new HashMap<>();
        for (PapyrusObjectView objectView : mObjectViews) {
            if (identifier.equals(objectView.valueForProperty("form")) && !objectView.getIdentifier().isEmpty()) {
                formData.put(objectView.getIdentifier(), objectView.getValue());
            }
            if (objectView instanceof PapyrusSectionView) {
                formData.putAll(((PapyrusSectionView)objectView).getFormDataForIdentifier(identifier));
            }
        }
        return formData;
    }

    /**
     * False when an object of the form marked "required" has no value, in a section object too.
     */
    public boolean validateFormDataForIdentifier(String identifier) {
        for (PapyrusObjectView objectView : mObjectViews) {
            if (objectView instanceof PapyrusSectionView && !((PapyrusSectionView)objectView).validateFormDataForIdentifier(identifier)) {
                return false;
            }
            if (identifier.equals(objectView.valueForProperty("form")) && objectView.boolValueForProperty("required", false)) {
                String value = objectView.getValue();
                if (value == null || value.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    //----------------------------------------------------------------------------------------------

    public void activateObjects() {
        for (PapyrusObjectView objectView : new ArrayList<>(mObjectViews)) {
            objectView.activate();
        }
    }

    public void deactivateObjects() {
        deactivateObjectsExcept(null);
    }

    /**
     * Deactivates every object view but the one given, which stays active.
     */
    public void deactivateObjectsExcept(PapyrusObjectView keptView) {
        for (PapyrusObjectView objectView : new ArrayList<>(mObjectViews)) {
            if (objectView != keptView) {
                objectView.deactivate();
            }
        }
    }

    public void suspendObjects() {
        for (PapyrusObjectView objectView : mObjectViews) {
            objectView.suspend();
        }
    }

    public void resumeObjects() {
        for (PapyrusObjectView objectView : mObjectViews) {
            objectView.resume();
        }
    }

    public void updateObjects() {
        for (PapyrusObjectView objectView : mObjectViews) {
            objectView.updateStatus();
        }
    }

    public void discardCaches() {
        for (PapyrusObjectView objectView : mObjectViews) {
            objectView.discardCaches();
        }
    }

    public void applyKeyboardHeight(float keyboardHeight) {
        for (PapyrusObjectView objectView : mObjectViews) {
            objectView.applyKeyboardHeight(keyboardHeight);
        }
    }

    public void resignKeyboardHeight() {
        for (PapyrusObjectView objectView : mObjectViews) {
            objectView.resignKeyboardHeight();
        }
    }

    /**
     * True when the touch lies on a shown object that has a touched action or script of its own.
     */
    public boolean isTouchInLink(MotionEvent event) {
        float x = event.getX() + getScrollX();
        float y = event.getY() + getScrollY();
        for (PapyrusObjectView objectView : mObjectViews) {
            if (!objectView.isHidden() && (objectView.hasActionWhenTouched() || objectView.hasScriptWhenTouched())
                    && x >= objectView.getLeft() && x < objectView.getRight() && y >= objectView.getTop() && y < objectView.getBottom()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the shown section has a "script-when-touch" of its own.
     */
    public boolean hasScriptWhenTouch() {
        return mSection != null && mSection.getProperties().get("script-when-touch") != null;
    }

    @Override
    public void release() {
        super.release();
        for (PapyrusObjectView objectView : mObjectViews) {
            objectView.release();
        }
        mObjectViews.clear();
        mObjects.clear();
    }
}
