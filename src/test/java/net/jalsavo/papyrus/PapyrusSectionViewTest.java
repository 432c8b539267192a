/*
 * Builds catalog "T8" from files written into the app's files directory, then loads page "main"
 * into a store view and drives it with taps, focus, scrolling and keyboard height. The delegate
 * records each action as "action:what" along with its params, in the order they arrive. The tests
 * check that the section's load, touch and unload actions and their scripts fire in order, that
 * script modules resolve relative paths, and that background loading delays the load action.
 * Others cover keyboard resizing, section family and state params, typed and prefixed reads of
 * action params, and variable expansion in a display unit's cell.
 */
package net.jalsavo.papyrus;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.jalsavo.ebsbook.AppTestSupport;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Section;
import net.jalsavo.papyrus.store.StoreCatalog;
import net.jalsavo.storebase.StoreBaseView;
import net.jalsavo.storebase.StoreViewCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * Pages of the test's own catalog "T8" shown by the app's store view: a section object with its
 * sub-section, actions, scripts and modules; a display unit's cell.
 */
@RunWith(RobolectricTestRunner.class)
public class PapyrusSectionViewTest {
    /**
     * A format string: %s takes extra properties for the "box" section, and %% yields a literal
     * percent, so p-float reads '12.5%'. The layout puts the box (200x300) at the top, its
     * scroll-following label at y 300, the hidden box2 from y 320 to 420 and the probe label from
     * y 430 to 450. Section "in" holds the required form field and a link from y 100 to 120.
     */
    private static final String PAGE = "{'objects': ["
            + "{'type':'section','id':'box','section':'in','width':'200','height':'300'%s},"
            + "{'type':'label','id':'tag','owner':'box','follows-scroll':'yes','y':'300','height':'20'},"
            + "{'type':'section','id':'box2','section':'x','y':'320','height':'100','hidden':'yes','resizes-on-keyboard':'yes'},"
            + "{'type':'label','id':'probe','y':'430','height':'20','action-when-touched':'probe','params-when-touched':{"
            + "'p-int':'0x1F','p-float':'12.5%%','p-bool':'on','p-color':'#FF0000','p-point':'3, 4','p-url':'http://h/a?b=c',"
            + "'p-date':'17/12/2026','p-date-format':'dd/MM/yyyy','p-date-locale':'en_US','p-time':'1:30','p-locale':'ko_KR',"
            + "'p-tz':'KST','p-list':['a','b'],'p-options':'loop  autoplay','p-params':{'k':'v w'},'p-intent':'view'}}],"
            + "'sections': {'in': {'properties': {'first-responder':'field',"
            + "'action-when-loaded':'note','params-when-loaded':{'what':'loaded','params':{'extra':'x'}},'script-when-loaded':'page.on.loaded',"
            + "'action-when-unloaded':'note','params-when-unloaded':{'what':'unloaded'},'script-when-unloaded':'page.on.unloaded',"
            + "'action-when-touched':'note','params-when-touched':{'what':'touched'},'script-when-touched':'page.on.touched','form-when-touched':'f'},"
            + "'objects': [{'type':'label','id':'field','form':'f','value':'v','required':'yes'},"
            + "{'type':'label','id':'link','y':'100','height':'20','action-when-touched':'note','params-when-touched':{'what':'link'}}]}}}";

    /**
     * Each entry is the action followed by its "what" value, so scripts report through the same
     * path as plain actions.
     */
    private final ArrayList<String> mEvents = new ArrayList<>();
    /**
     * Kept in step with mEvents, so entry 0 here belongs to event 0 there.
     */
    private final ArrayList<PapyrusActionParams> mParams = new ArrayList<>();
    private Activity mActivity;
    private StoreCatalog mCatalog;

    private static void write(String name, String text) throws Exception {
        // Files go under catalogs/T8/resources, so module paths such as "lib/a.js" also need their
        // parent directories created.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "catalogs/T8/resources/" + name);
        file.getParentFile().mkdirs();
        // Single quotes turn into double quotes, which keeps the JSON readable in Java but means
        // no written text can hold a literal apostrophe.
        Files.write(file.toPath(), text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() throws Exception {
        mActivity = AppTestSupport.launch((Uri)null).get();
        // Modules: lib/a.js asks for "b" beside it, main.js then for "c" beside itself.
        write("main.js", "var m = require('lib/a') + require('c'); function note(w) { view.action('note', {what: w}); }"
                + "var page = {on: {loaded: function() { note('script-loaded ' + m); },"
                + "unloaded: function() { note('script-unloaded'); }, touched: function(p) { note('script-touched ' + JSON.stringify(p)); }}};");
        // Resolving require('b') from lib/a.js must find lib/b.js, giving "ab"; main.js then finds
        // c.js at the root, so m is "abc", as the loaded-script event shows.
        write("lib/a.js", "module.exports = 'a' + require('b');");
        write("lib/b.js", "module.exports = 'b';");
        write("c.js", "module.exports = 'c';");
        // The catalog is created after the modules are written; each show() writes main.sbml again
        // before loading.
        mCatalog = new StoreCatalog("T8");
    }

    private StoreBaseView show(String sectionProperties) throws Exception {
        write("main.sbml", String.format(PAGE, sectionProperties));
        // The view is 320x470, tall enough to hold the probe label, which ends at y 450.
        StoreBaseView view = new StoreBaseView(mActivity, new Rect(0, 0, 320, 470));
        view.setDelegate((storeView, action, params) -> {
            mEvents.add(action + ":" + params.valueForProperty("what"));
            mParams.add(params);
        });
        view.setCatalog(mCatalog);
        view.loadPageWithName("main");
        mActivity.setContentView(view);
        // An explicit layout gives the objects frames, and the taps below need them to land.
        view.layout(0, 0, 320, 470);
        return view;
    }

    private static PapyrusSbmlScrollView inner(StoreBaseView view) {
        // Reaches the package-private scroll view inside the "box" section directly.
        return ((PapyrusSectionView)view.getObjectViewForIdentifier("box")).mSbmlView;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void sectionRunsLoadedTouchedAndUnloadedActionsAndScripts() throws Exception {
        StoreBaseView view = show("");
        PapyrusObjectView field = view.getObjectViewForIdentifier("field");
        // The field has to be focusable, or the section's first-responder setting could not move
        // focus to it.
        field.setFocusable(true);
        view.didAppear();
        // The loaded action comes before the loaded script, and the script's "abc" shows the
        // modules resolved.
        assertEquals("[note:loaded, note:script-loaded abc]", mEvents.toString());
        // The nested 'params' of params-when-loaded are read at the top level of the delivered
        // params.
        assertEquals("x", mParams.get(0).valueForProperty("extra"));
        assertTrue(field.isFocused());
        inner(view).scrollTo(0, 30);
        // Scrolling the inner view by 30 moves the follows-scroll label up by the same amount, so
        // its translation is -30.
        assertEquals(-30, view.getObjectViewForIdentifier("tag").getTranslationY(), 0);

        mEvents.clear();
        // (10, 50) is empty space in the section, so it fires the section's touched action, and
        // then its script receives the form "f" as {"field":"v"}.
        tap(view, 10, 50);
        // Scrolled by 30, view y 80 is content y 110, inside the link's 100 to 120, so only the
        // link's action fires.
        tap(view, 10, 80); // on the link, scrolled by 30
        // the section's form reaches its script, which its required field stops when empty
        field.setProperties(new HashMap<>(Map.of("value", "")));
        // With the required field now empty, the touched action still fires, but no script-touched
        // event follows.
        tap(view, 10, 50);
        view.didDisappear();
        assertEquals("[note:touched, note:script-touched {\"field\":\"v\"}, note:link, note:touched, note:unloaded, note:script-unloaded]", mEvents.toString());
    }

    @Test
    public void sectionLoadedInBackgroundRunsLoadedActionAfterwards() throws Exception {
        show(",'background-loading':'yes'").didAppear();
        assertTrue(mEvents.isEmpty());
        // Polls for up to 100 rounds of 20 ms, stopping once both the action and the script have
        // reported.
        for (int i = 0; i < 100 && mEvents.size() < 2; i++) {
            AppTestSupport.runFor(20);
        }
        assertEquals("[note:loaded, note:script-loaded abc]", mEvents.toString());
    }

    @Test
    public void keyboardGoesToSectionOrItsScrollViewAndHiddenIsState() throws Exception {
        StoreBaseView view = show("");
        PapyrusObjectView box2 = view.getObjectViewForIdentifier("box2");
        // A keyboard of 40 shrinks the resizing box2 from 100 to 60.
        view.applyKeyboardHeight(40);
        assertEquals(60, box2.getFrame().height, 0);
        // The section's own scroll view grows by the keyboard height as well, reaching 340 for the
        // 300-high box.
        assertEquals(340, inner(view).computeVerticalScrollRange());
        view.resignKeyboardHeight();
        assertEquals(100, box2.getFrame().height, 0);

        PapyrusSectionView box = (PapyrusSectionView)view.getObjectViewForIdentifier("box");
        assertTrue(box.isFamilySection(box.getSectionNode()));
        // A section whose parent is the box's node counts as family, while one with no parent and
        // another name does not.
        assertTrue(box.isFamilySection(new Section("sub", box.getSectionNode())));
        assertFalse(box.isFamilySection(new Section("other", null)));

        // The 'hidden':'yes' of box2 is reported as its state, and an empty state map clears it to
        // null.
        assertEquals("{hidden=yes}", String.valueOf(box2.getStateParams()));
        box2.setStateParams(new HashMap<>());
        assertNull(box2.getStateParams());
    }

    @Test
    public void actionParamsReadTypedValuesThroughPrefix() throws Exception {
        // (10, 440) lies in the probe label, below the 300-high box and the hidden box2, so its
        // params come first.
        tap(show(""), 10, 440);
        PapyrusActionParams params = mParams.get(0);
        // With prefix "p-", "int" reads 'p-int', and so on down the list.
        params.setPrefix("p-");
        // 0x1F is read as hex, giving 31; '12.5%' gives 12.5, and 'on' counts as true.
        assertEquals(31, params.intValueForProperty("int", 0));
        assertEquals(12.5f, params.floatValueForProperty("float", 0), 0);
        assertTrue(params.boolValueForProperty("bool", false));
        // '#FF0000' gains an opaque alpha, giving 0xFFFF0000.
        assertEquals(0xFFFF0000, params.intValueForProperty("color", 0));
        assertEquals(4, params.pointForProperty("point").y, 0);
        assertEquals("c", params.URLForProperty("url").getQueryParameter("b"));
        // The date is parsed with its own p-date-format and p-date-locale.
        assertEquals("2026-12-17", new SimpleDateFormat("yyyy-MM-dd").format(params.dateForProperty("date")));
        // '1:30' comes back as 90000, that is 90 seconds counted in milliseconds.
        assertEquals(90000, params.timeIntervalForProperty("time"));
        assertEquals("KR", params.localeForProperty("locale").getLocale().getCountry());
        // The abbreviation 'KST' maps to the zone id Asia/Seoul.
        assertEquals("Asia/Seoul", params.timeZoneForProperty("tz").getTimeZone().getID());
        assertEquals("[a, b]", params.valuesForProperty("list").toString());
        // 'loop  autoplay' splits on runs of spaces, so the double space yields no empty option.
        assertEquals("[loop, autoplay]", params.optionsForProperty("options").toString());
        assertEquals("v w", params.paramsForProperty("params").get("k"));
        // 'view' is mapped to the full intent action name.
        assertEquals("android.intent.action.VIEW", params.intentForProperty("intent"));
    }

    @Test
    public void prefixNamespacesReadsButNotWrites() {
        PapyrusActionParams params = new PapyrusDataActionParams(new HashMap<>());
        params.setValueForProperty("btn-color", "red");
        params.setValueForProperty("color", "blue");
        // The prefix affects only reads, so "color" now reads 'btn-color', not 'color'.
        params.setPrefix("btn-");
        assertEquals("red", params.valueForProperty("color"));
        // Listings are filtered to prefixed keys but keep their full names.
        assertEquals("[btn-color]", params.getProperties().toString());
        assertEquals("{btn-color=red}", params.getAllValues().toString());
        // Writes take the name as given, so 'size' is stored unprefixed and stays hidden until the
        // prefix is cleared.
        params.setValueForProperty("size", "9");
        assertNull(params.valueForProperty("size"));
        params.setPrefix(null);
        assertEquals("9", params.valueForProperty("size"));
    }

    @Test
    public void cellPageExpandsVariablesNestedOnesStringsAndDebugData() throws Exception {
        write("showcases.json", "{'shelf': [{'id':'u1','title':'Plain','title@en':'English','key':'bye'}]}");
        write("strings.json", "{'bye':'Bye','bye@en':'Bye now'}");
        // Expected pieces in order: ${title} takes the title@en value; @{bye} the localized
        // string; an unknown @{nokey} falls back to its key; an unknown ${none} is empty;
        // @{${key}} expands to @{bye}; @{${gone}} becomes empty; ${__DATA__} lists the unit's raw
        // data as sorted "key: value" lines.
        write("shelf.sbml", "{'objects': [{'type':'label','id':'t','text':'${title}|@{bye}|@{nokey}|${none}|@{${key}}|@{${gone}}|${__DATA__}'}]}");
        // ${__DATA__} is expected to expand only in a debuggable app, so the flag is set first.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The catalog was built before these JSON files existed, so its data is reloaded.
        mCatalog.reloadData();
        StoreViewCell cell = show("").getCellForDisplayUnit(mCatalog.getDisplayUnitsForShowcase("shelf").get(0), mCatalog, null, new Rect(0, 0, 320, 100));
        assertEquals("English|Bye now|nokey||Bye now||id: u1\nkey: bye\ntitle: Plain\ntitle@en: English",
                cell.getObjectViewForIdentifier("t").valueForProperty("text"));
    }
}
