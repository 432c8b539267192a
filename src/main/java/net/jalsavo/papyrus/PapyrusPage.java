package net.jalsavo.papyrus;

import net.jalsavo.papyrus.sbml.SbmlReader;
import net.jalsavo.papyrus.sbml.Section;

/**
 * A page document and the resource loader its text and images come from. The document is read on
 * first use (on whichever thread asks), so a page can be made cheaply and read in the background.
 */
public class PapyrusPage {
    private final PapyrusResourceLoader mResourceLoader;
    private final String mPath;
    private Section mTopSection;

    public PapyrusPage(PapyrusResourceLoader resourceLoader, String path) {
        mResourceLoader = resourceLoader;
        mPath = path;
    }

    public PapyrusResourceLoader getResourceLoader() {
        return mResourceLoader;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * The document's top section; an unreadable or missing document reads as an empty one.
     */
    public synchronized Section getTopSectionNode() {
        if (mTopSection == null) {
            String text = mResourceLoader.getStringWithContentsOfFile(mPath);
            mTopSection = (text != null) ? SbmlReader.readSection(text) : null;
            if (mTopSection == null) {
                mTopSection = new Section(null, null);
            }
        }
        return mTopSection;
    }

    /**
     * The named section anywhere in the document, the top section for null, or null when there is
     * no such section.
     */
    public Section getSectionForName(String name) {
        return (name != null) ? getTopSectionNode().getSectionForName(name) : getTopSectionNode();
    }
}
