package net.jalsavo.papyrus;

/**
 * The file chosen for an image name (see PapyrusResourceLoader.selectImageNamed): its path and
 * scale (2 for a "@2x" file), and whether the image may be saved by a long press.
 */
public class PapyrusImageSpec {
    private final String mName;
    private final String mPath;
    private final float mScale;
    private final boolean mUsesLongpressSave;

    public PapyrusImageSpec(String name, String path, float scale, boolean usesLongpressSave) {
        mName = name;
        mPath = path;
        mScale = scale;
        mUsesLongpressSave = usesLongpressSave;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public float getScale() {
        return mScale;
    }

    public boolean usesLongpressSave() {
        return mUsesLongpressSave;
    }
}
