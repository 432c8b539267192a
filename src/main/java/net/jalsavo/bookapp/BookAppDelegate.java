package net.jalsavo.bookapp;

import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.storebase.BookAppBaseDelegate;

/**
 * The book app's delegate: finds the app's screens by class name in its own packages.
 */
public class BookAppDelegate extends BookAppBaseDelegate {

    /**
     * The screen for a kind of content, in the app's "bookview" package: "book", "article",
     * "audiobook", "comic", "story" or "webtoon"; null for any other kind.
     */
    public Class<?> getClassForBookType(String type) {
        String className;
        switch (NSString.safeString(type)) {
            case "book":      className = "BookViewController"; break;
            case "article":   className = "ArticleViewController"; break;
            case "audiobook": className = "AudioBookViewController"; break;
            case "comic":     className = "ComicViewController"; break;
            case "story":     className = "StoryViewController"; break;
            case "webtoon":   className = "WebtoonViewController"; break;
            default:          return null;
        }
        return getClassForName("bookview", className);
    }

    /**
     * Public, so the book app's main controller can show web pages with it.
     */
    @Override
    public Class<?> getClassForWebController() {
        return super.getClassForWebController();
    }
}
