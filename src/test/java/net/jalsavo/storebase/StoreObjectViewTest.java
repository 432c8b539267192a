/*
 * Tests the store's object views. Each test writes a page named t9 into the main catalog's
 * resource folder, loads it through the controller's load action and inspects the created views
 * through fields such as mCell, mBlockArray and mItems. launch runs before each test and keeps the
 * controller, its catalog view and the resource folder. showPage, action and write form the shared
 * path, and every action is followed by 100 ms of looper time so posted work finishes. Page and
 * data text is written with single quotes, which become JSON double quotes on write.
 */
package net.jalsavo.storebase;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.jalsavo.ebsbook.AppTestSupport;
import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.PapyrusObjectView;
import net.jalsavo.papyrus.PapyrusPackage;
import net.jalsavo.papyrus.PapyrusTabBarView;
import net.jalsavo.papyrus.app.PackageStorage;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.sbml.Point;
import net.jalsavo.papyrus.sbml.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/**
 * The store object views, each on a page of the test's own ("t9") shown in the running app's main
 * catalog view, in the start command's graphics mode, which decodes image files for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreObjectViewTest {
    private MainViewController mController;
    private MainAppCatalogView mCatalogView;
    /**
     * Pages, data and main.js are written here; package folders are reached from it by a relative
     * path.
     */
    private File mResources;

    @Before
    public void launch() {
        // Only the activity is kept, so these tests never drive its lifecycle further.
        mController = AppTestSupport.launch((android.net.Uri)null).get();
        mCatalogView = mController.mCatalogView;
        mResources = new File(mCatalogView.getCatalog().getCatalog().getResourcePath());
    }

    @Test
    public void appImageShowsIconOrScreenshotOfAppOrChannel() throws IOException {
        // Both packages are in channel c. p1, titled A, has a 4-pixel icon and a 5-pixel
        // thumbnail; p2, titled B, has a 6-pixel icon and a 7-pixel thumbnail. Each loaded width
        // therefore tells which file was shown.
        install("p1", "A", 4, 5);
        install("p2", "B", 6, 7);
        // first takes channel c with no sort key and shows p1's icon (4). shot sorts titles
        // descending, so B comes first and its 7-pixel thumbnail is shown.
        showPage("{'type': 'image.app', 'id': 'icon', 'app': 'p1'}, {'type': 'image.app', 'id': 'first', 'channel': 'c'},"
                + "{'type': 'image.app', 'id': 'shot', 'channel': 'c', 'subtype': 'screenshot', 'sortkey': 'title', 'sortorder': 'descending'}");
        // Images load asynchronously, so this waits in 100 ms steps, at most 50 of them, until all
        // three widths are nonzero. The product is 0 while any image is missing.
        for (int i = 0; i < 50 && imageWidth("icon") * imageWidth("first") * imageWidth("shot") == 0; i++) {
            AppTestSupport.runFor(100);
        }
        assertEquals(4, imageWidth("icon"));
        assertEquals(4, imageWidth("first"));
        assertEquals(7, imageWidth("shot"));
    }

    private void install(String id, String title, int iconSize, int thumbnailSize) throws IOException {
        HashMap<String, Object> data = map("title", title, "channel", "c");
        PackageStorage storage = PackageStorage.getMainStorage();
        // The package record is installed into main storage, and the storage is released before
        // the image files are written.
        storage.installPackage(new PapyrusPackage(id, data), true);
        PackageStorage.releaseMainStorage(storage);
        // The package folder is found three levels above the catalog's resource folder.
        File dir = new File(mResources, "../../../packages/" + id);
        png(new File(dir, "icon.png"), iconSize);
        png(new File(dir, "screenshot-thumbnail.png"), thumbnailSize);
    }

    private static void png(File file, int size) throws IOException {
        // Writes a blank square PNG; the class's native graphics mode decodes it for real, so its
        // side becomes the image's width.
        try (FileOutputStream output = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, output);
        }
    }

    private int imageWidth(String id) {
        UIImage image = ((AppImageView)view(id)).mImageView.getImage();
        // 0 means no image yet, which the wait loop relies on.
        return (image != null) ? image.getBitmap().getWidth() : 0;
    }

    @Test
    public void cellShowsItsDisplayUnitAndLoadsAnother() throws IOException {
        // u1's title holds an HTML entity. The cell decodes HTML, so its label shows Tom & Jerry,
        // while the stored data keeps the entity.
        write("showcases.json", "{'books': [{'id': 'u1', 'title': 'Tom &amp; Jerry'}, {'id': 'u2', 'title': 'Two'}]}");
        write("books.sbml", "{'objects': [{'type': 'label', 'id': 'name', 'text': '${title}'}]}");
        // Appends two functions to main.js. t9Copy writes the cell's display-unit data back as an
        // object with only a copy key holding the title as read. t9Reset writes an empty object.
        Files.write(new File(mResources, "main.js").toPath(), ("function t9Copy() { var d = view.data('cell', 'display-unit');"
                + " view.data('cell', 'display-unit', {copy: d.title}); }\n"
                + "function t9Reset() { view.data('cell', 'display-unit', {}); }\n").getBytes(), StandardOpenOption.APPEND);
        // Both reloads come before showPage, so the new showcases.json and main.js functions are
        // in place when the page loads.
        mCatalogView.getCatalog().reloadData();
        mController.reloadCatalogView();
        showPage("{'type': 'cell', 'id': 'cell', 'display-unit': 'u1', 'decodes-html': 'yes'},"
                + "{'type': 'cell', 'id': 'later', 'display-unit': 'u2', 'hidden': 'yes'}");
        CellObjectView cell = (CellObjectView)view("cell");
        CellObjectView later = (CellObjectView)view("later");
        assertEquals("Tom & Jerry", text(cell.mCell, "name"));
        // A hidden cell has no inner view until a show action.
        assertNull(later.mCell);

        // Loading with a display-unit parameter swaps the cell's unit, and its label follows.
        action("load", "target", "cell", "display-unit", "u2");
        assertEquals("Two", text(cell.mCell, "name"));
        action("show", "target", "later");
        assertEquals("Two", text(later.mCell, "name"));

        // The id key also selects a unit, which puts u1 back before the script runs.
        action("load", "target", "cell", "id", "u1");
        mController.performScriptForDataDict(map("script", "t9Copy"));
        // Reading through view.data gave the decoded title, so copy holds the text without the
        // entity.
        assertEquals("Tom & Jerry", cell.mDisplayUnit.getDataDict().get("copy"));
        mController.performScriptForDataDict(map("script", "t9Reset"));
        // After the empty write, the dictionary again holds the stored title with its entity, and
        // no copy key.
        assertEquals("Tom &amp; Jerry", cell.mDisplayUnit.getDataDict().get("title"));
        assertNull(cell.mDisplayUnit.getDataDict().get("copy"));
    }

    @Test
    public void downloadableCellUnitCarriesDataUrl() throws IOException {
        write("dl.sbml", "{'objects': [{'type': 'label', 'id': 'url', 'text': '${data-url}'}]}");
        // No showcase entry for dl is written here; the label shows the data-url given on the cell
        // itself.
        showPage("{'type': 'cell', 'id': 'cell', 'display-unit': 'dl', 'data-downloadable': 'yes', 'data-url': 'http://example.com/dl.json'}");
        assertEquals("http://example.com/dl.json", text(((CellObjectView)view("cell")).mCell, "url"));
    }

    private static String text(StoreBaseView storeView, String id) {
        // Looks the object up in the cell's own view, not the page, and reads the label's TextView
        // child.
        return ((TextView)((ViewGroup)storeView.getObjectViewForIdentifier(id)).getChildAt(0)).getText().toString();
    }

    @Test
    public void editorStacksBlocksAndDragsDraggableOnLongPress() throws IOException {
        EditorObjectView editor = showEditor();
        // A new editor starts with one text block, placed one block spacing (10) down.
        assertEquals(1, editor.mBlockArray.size());
        EditorBaseBlock text = editor.mBlockArray.get(0);
        assertEquals(10, text.getFrame().y, 0);
        // Its fitting height is fixed at 40, so its frame does not depend on any image.
        EditorImageBlock image = new EditorImageBlock(editor.getContext(), new Rect(0, 0, 0, 0)) {
            @Override
            public float getHeightThatFits() {
                return 40;
            }
        };
        editor.insertBlockAfterBlock(image, text);
        // Inserted blocks stack with the spacing between them: image.y equals text.y plus
        // text.height plus 10.
        assertEquals(text.getFrame().y + text.getFrame().height + 10, image.getFrame().y, 0);

        // A long press on a text block starts no drag, so the first gesture recognizer stays
        // enabled. The same press on the image block starts a drag and disables the recognizer
        // until release.
        longPress(editor, text.getFrame().y + 5);
        assertTrue(editor.getGestureRecognizers().get(0).isEnabled());
        release(editor, text.getFrame().y + 5);
        longPress(editor, image.getFrame().y + 5);
        assertSame(image, editor.mDraggingBlock);
        assertFalse(editor.getGestureRecognizers().get(0).isEnabled());
        // lifting the finger ends the drag, and the next long press is recognized again
        release(editor, image.getFrame().y + 5);
        assertNull(editor.mDraggingBlock);
        assertTrue(editor.getGestureRecognizers().get(0).isEnabled());

        // after scrolling, the press picks the block under the finger in the scrolled content
        editor.mScrollView.setContentOffset(new Point(0, image.getFrame().y - 5));
        longPress(editor, 10);
        assertSame(image, editor.mDraggingBlock);
    }

    private EditorObjectView showEditor() throws IOException {
        showPage("{'type': 'editor', 'id': 'editor', 'block-spacing': '10'}");
        return (EditorObjectView)view("editor");
    }

    private static void longPress(EditorObjectView view, float y) {
        long now = SystemClock.uptimeMillis();
        // A down event at x 5 with no move or up, followed by 600 ms of looper time, is held long
        // enough to count as a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        AppTestSupport.runFor(600);
    }

    private static void release(EditorObjectView view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
    }

    @Test
    public void editorSplitsTypedTextAtLineBreaks() throws IOException {
        EditorObjectView editor = showEditor();
        EditText editText = (EditText)((EditorTextBlock)editor.mBlockArray.get(0)).mTextView.getChildAt(0);
        // The second append brings two line breaks, which split the text into three blocks: one,
        // two and three.
        editText.getText().append("one");
        editText.getText().append("\ntwo\nthree");
        ArrayList<String> texts = new ArrayList<>();
        for (EditorBaseBlock block : editor.mBlockArray) {
            texts.add(((EditorTextBlock)block).getText());
        }
        assertEquals(Arrays.asList("one", "two", "three"), texts);
        Rect first = editor.mBlockArray.get(0).getFrame();
        // Blocks created by the split keep the 10-point spacing.
        assertEquals(first.y + first.height + 10, editor.mBlockArray.get(1).getFrame().y, 0);
    }

    @Test
    public void folderListsEntriesAsFolderUnitsByDate() throws IOException {
        makeFolder();
        write("folder.sbml", "{'objects': [{'type': 'label', 'id': 'name', 'text': '${name}'}]}");
        // Sorting by date, descending, gives the newest entry first. With makeFolder's times that
        // is adir, sub, ab.txt, ba.txt, a.txt.
        showPage("{'type': 'showcase.folder', 'id': 'f', 'base-path': 't9', 'sortkey': 'date', 'sortorder': 'descending'}");
        ViewGroup list = ((FolderObjectView)view("f")).mScrollView;
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text((StoreViewCell)list.getChildAt(i), "name"));
        }
        assertEquals(Arrays.asList("adir", "sub", "ab.txt", "ba.txt", "a.txt"), names);
    }

    @Test
    public void folderFiltersByKindAndWholeMatch() throws IOException {
        makeFolder();
        // A pattern must match the whole name. a.* gives a.txt and ab.txt but not ba.txt, and the
        // file filter drops adir. a|.* matches every name through its second alternative.
        showPage("{'type': 'showcase.folder', 'id': 'dirs', 'base-path': 't9', 'filter': 'folder', 'sortkey': 'name'},"
                + "{'type': 'showcase.folder', 'id': 'files', 'base-path': 't9', 'filter': 'file', 'pattern': 'a.*', 'sortkey': 'name'},"
                + "{'type': 'showcase.folder', 'id': 'first', 'base-path': 't9', 'pattern': 'a|.*', 'sortkey': 'name'}");
        assertEquals(Arrays.asList("adir", "sub"), ((FolderObjectView)view("dirs")).mItems);
        assertEquals(Arrays.asList("a.txt", "ab.txt"), ((FolderObjectView)view("files")).mItems);
        assertEquals(Arrays.asList("a.txt", "ab.txt", "adir", "ba.txt", "sub"), ((FolderObjectView)view("first")).mItems);
    }

    private void makeFolder() throws IOException {
        File folder = new File(mCatalogView.getCatalog().getDataPath(), "t9");
        folder.mkdirs();
        String[] names = { "a.txt", "ba.txt", "ab.txt", "sub", "adir" };
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            // A name with a dot becomes an empty file; the others become folders.
            if (names[i].contains(".")) {
                Files.write(file.toPath(), new byte[0]);
            } else {
                file.mkdirs();
            }
            // Entry i gets 1,000,000,000 ms times (i + 1): a.txt 1e9 up to adir 5e9. This gives a
            // strict order that differs from the order by name.
            file.setLastModified(1000000000L * (i + 1));
        }
    }

    @Test
    public void containerStaysAcrossReloadsAndTabBarSwitchesSubView() throws IOException {
        String tabBar = "{'type': 'tabbar.subview', 'id': 'tabs', 'items': 'home,news', 'y': '300', 'height': '40'}";
        showPage("{'type': 'blank', 'id': 'container', 'height': '100'}, " + tabBar);
        PapyrusObjectView container = view("container");
        // Loading a page again with the same object id keeps the same view and Android id, but
        // applies the new height of 200.
        int id = container.getId();
        showPage("{'type': 'blank', 'id': 'container', 'height': '200'}, " + tabBar);
        assertSame(container, view("container"));
        assertEquals(id, container.getId());
        assertEquals(200, container.getFrame().height, 0);

        PapyrusTabBarView tabs = (PapyrusTabBarView)view("tabs");
        // Clicking the second tab switches to news, which the last recorded event shows.
        tabs.getChildAt(1).performClick();
        assertEquals("subview:news", mCatalogView.getScriptContext().evaluateScript(
                "var e = events[events.length - 1]; e.name + ':' + e.params.subview"));
        // A subview action moves the selection back to home, so the tab bar also follows switches
        // it did not start.
        action("subview", "subview", "home");
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    //----------------------------------------------------------------------------------------------

    private void showPage(String objects) throws IOException {
        // Each page names onSwitchSubView as its subview-switch script. Writing t9 again and
        // loading it replaces the shown page, which the container test uses as a reload.
        write("t9.sbml", "{'properties': {'script-when-switch-subview': 'onSwitchSubView'}, 'objects': [" + objects + "]}");
        action("load", "page", "t9");
    }

    private PapyrusObjectView view(String id) {
        return mCatalogView.getObjectViewForIdentifier(id);
    }

    private void action(String action, String... params) {
        // action is put after the params, so a param named action is overwritten.
        HashMap<String, Object> dict = map(params);
        dict.put("action", action);
        mController.performActionForDataDict(dict);
        // Lets work posted by the action finish before the caller inspects views.
        AppTestSupport.runFor(100);
    }

    private static HashMap<String, Object> map(String... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Reads the arguments as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void write(String name, String json) throws IOException {
        // Every single quote becomes a double quote, so written text cannot hold an apostrophe.
        Files.write(new File(mResources, name).toPath(), json.replace('\'', '"').getBytes());
    }
}
