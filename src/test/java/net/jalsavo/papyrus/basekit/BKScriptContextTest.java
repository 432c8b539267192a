/*
 * Tests of the script context that page scripts run in. It covers the module and path stack kept
 * while a script file is evaluated, the lookup of dotted global names, promises built from a Java
 * executor, and the operation queue that deactivation stops. Scripts call back into Java through
 * JSFunction subclasses, which read the context's current state.
 */
package net.jalsavo.papyrus.basekit;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The context of the pages' scripts (PapyrusSectionViewTest runs it through a page). */
@RunWith(RobolectricTestRunner.class)
public class BKScriptContextTest {
    /**
     * JUnit creates a fresh instance for each test, so each test gets its own virtual machine,
     * with "/r" as the root and the main queue for operations.
     */
    private final BKScriptContext mJs = new BKScriptContext(new JSVirtualMachine(), "/r", NSOperationQueue.getMainQueue());

    @Test
    public void keepsPathStacksResolvesDottedNamesMakesPromises() {
        mJs.setObjectForKeyedSubscript(new JSFunction(mJs) {
            @Override
            protected Object run(ArrayList<Object> arguments) {
                return mJs.getTopModule() + " " + mJs.getTopPath();
            }
        }, "where");
        // During evaluation, the top module is the relative path's directory and the top path is
        // that directory under the root. Both are popped afterwards, which is why the top path is
        // null again.
        assertEquals("lib/util /r/lib/util", mJs.evaluateScriptAtPath("where()", "/r/lib/util/main.js", "lib/util/main.js"));
        assertNull(mJs.getTopPath());

        mJs.evaluateScript("var a = { b: { c: 'deep' } }; function settle(p) { p.then(function(v) { a.b.c = v; }); }");
        assertEquals("deep", mJs.getObjectForKeyedSubscript("a.b.c"));
        // A missing link in the dotted chain gives null rather than an error.
        assertNull(mJs.getObjectForKeyedSubscript("a.x.c"));

        // The executor resolves at once by calling its first argument, the resolve function, with
        // "done".
        Object promise = mJs.createPromiseWithExecutor(new JSFunction(mJs) {
            @Override
            protected Object run(ArrayList<Object> arguments) {
                return mJs.callWithArguments(arguments.get(0), Arrays.asList("done"));
            }
        });
        mJs.callWithArguments(mJs.getObjectForKeyedSubscript("settle"), Arrays.asList(promise));
        // The then-callback has already run by the time callWithArguments returns, so the deep
        // property holds the resolved value.
        assertEquals("done", mJs.getObjectForKeyedSubscript("a.b.c"));
    }

    @Test
    public void skipsOperationsQueuedBeforeDeactivating() {
        ArrayList<String> ran = new ArrayList<>();
        mJs.addOperation(() -> ran.add("before"));
        shadowOf(Looper.getMainLooper()).idle();
        // This operation is queued but not yet run when the context is deactivated, and the
        // following idle runs nothing, so only "before" is recorded.
        mJs.addOperation(() -> ran.add("after"));
        mJs.deactivate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[before]", ran.toString());
    }
}
