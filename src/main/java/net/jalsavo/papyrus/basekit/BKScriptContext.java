/*
 * Extends a script context with a base path, an operation queue and two stacks, one of script
 * directories and one of module directories. evaluateScriptAtPath pushes onto these stacks before
 * running a script and pops after it, so nested evaluations can read the innermost entries through
 * getTopPath and getTopModule. Queued operations are wrapped so they skip themselves once
 * deactivate() has been called. Property lookups accept dotted keys, and toValue maps image
 * buffers, images, rects and points to their script wrappers.
 */
package net.jalsavo.papyrus.basekit;

import java.util.ArrayList;

import net.jalsavo.papyrus.sbml.Point;
import net.jalsavo.papyrus.sbml.Rect;

public class BKScriptContext extends JSContext {

    private String mBasePath;
    private String mFilename;
    private NSOperationQueue mQueue;
    private boolean mDeactivated;

    protected ArrayList<String> mPaths;
    protected ArrayList<String> mModules;

    public BKScriptContext(JSVirtualMachine virtualMachine, String basePath, NSOperationQueue queue) {
        super(virtualMachine);
        mBasePath = basePath;
        mQueue = queue;
        mPaths = new ArrayList<String>();
        mModules = new ArrayList<String>();
    }

    public String getBasePath() {
        return mBasePath;
    }

    public NSOperationQueue getQueue() {
        return mQueue;
    }

    public boolean deactivated() {
        return mDeactivated;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public String getFilename() {
        return mFilename;
    }

    public Object createPromiseWithExecutor(JSFunction executor) {
        // Calls a script-side global with the executor as its only argument, and releases the
        // looked-up function value once the call returns.
        Object promiseConstructor = getObjectForKeyedSubscript("__internal_create_promise");
        Object result = callWithArguments(promiseConstructor, NSArray.getArrayWithObjects(new Object[]{executor}));
        releaseValue(promiseConstructor);
        return result;
    }

    public void addOperation(final Runnable operation) {
        Runnable guardedOperation = new Runnable() {
            @Override
            public void run() {
                // The flag is read when the operation runs, not when it is queued, so work queued
                // before deactivate() is skipped if it runs afterwards.
                if (mDeactivated == false) {
                    operation.run();
                }
            }
        };
        mQueue.addOperation(guardedOperation);
    }

    public Object evaluateScriptAtPath(String script, String scriptPath, String modulePath) {
        String baseModulePath = NSString.getStringByDeletingLastPathComponent(modulePath);
        // The module directory is pushed here and the script directory inside the two-argument
        // overload, and each is popped after evaluation, so both stacks track the nesting depth.
        mModules.add(baseModulePath);
        Object result = evaluateScriptAtPath(script, scriptPath);
        NSArray.removeLastObject(mModules);
        return result;
    }

    public Object evaluateScriptAtPath(String script, String scriptPath) {
        String baseScriptPath = NSString.getStringByDeletingLastPathComponent(scriptPath);
        mPaths.add(baseScriptPath);
        Object result = evaluateScript(script);
        NSArray.removeLastObject(mPaths);
        return result;
    }

    public String getTopModule() {
        return (String)NSArray.getLastObject(mModules);
    }

    public String getTopPath() {
        return (String)NSArray.getLastObject(mPaths);
    }

    public void deactivate() {
        mDeactivated = true;
    }

    @Override
    public Object getObjectForKeyedSubscript(String key) {
        // For a.b.c the global a is fetched, then b from it, then c from b, and each intermediate
        // value is released once the next is obtained. A null at any step stops the walk and
        // returns null. Keys without a dot go straight to the superclass.
        ArrayList<String> keys = NSString.getComponentsSeparatedByString(key, ".");
        if (keys.size() > 1) {
            Object current = null;
            for (int i = 0; i < keys.size(); i++) {
                if (i == 0) {
                    current = super.getObjectForKeyedSubscript(keys.get(0));
                } else {
                    Object previous = current;
                    current = getObjectForKeyedSubscript(previous, keys.get(i));
                    releaseValue(previous);
                }
                if (current == null) {
                    break;
                }
            }
            return current;
        } else {
            return super.getObjectForKeyedSubscript(key);
        }
    }

    @Override
    public Object toValue(Object o) {
        // Any other object falls through to the superclass conversion.
        if (o instanceof BKImageBuffer) {
            return new BKImageBuffer.Bridge(this, (BKImageBuffer)o);
        } else if (o instanceof UIImage) {
            return new BKScriptImage(this, (UIImage)o);
        } else if (o instanceof Rect) {
            return new BKScriptRect(this, (Rect)o);
        } else if (o instanceof Point) {
            return new BKScriptPoint(this, (Point)o);
        } else {
            return super.toValue(o);
        }
    }

    @Override
    public void release() {
        super.release();
    }
}
