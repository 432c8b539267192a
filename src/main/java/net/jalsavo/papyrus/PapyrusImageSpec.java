package net.jalsavo.papyrus;

/**
 * The file chosen for an image name (see PapyrusResourceLoader.selectImageNamed): its path and
 * scale (2 for a "@2x" file).
 */
public class PapyrusImageSpec {
    private final String mPath;
    private final float mScale;

    public PapyrusImageSpec(String path, float scale) {
        mPath = path;
        mScale = scale;
    }

    public String getPath() {
        return mPath;
    }

    public float getScale() {
        return mScale;
    }
}
