package net.jalsavo.papyrus;

import java.util.HashMap;

import net.jalsavo.papyrus.basekit.UIImage;

/**
 * Images made at run time (by scripts, for example) and registered under a name; a resource
 * loader finds them by that name before looking for files.
 */
public class PapyrusImageRegistry {
    private final HashMap<String, UIImage> mImages = new HashMap<>();

    public synchronized UIImage getImageForName(String name) {
        return mImages.get(name);
    }
}
