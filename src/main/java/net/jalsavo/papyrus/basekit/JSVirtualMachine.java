package net.jalsavo.papyrus.basekit;

import java.util.concurrent.locks.ReentrantLock;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * The engine (Rhino) behind one or more JSContexts. Like JavaScriptCore's API lock, a thread that
 * works with the machine's values holds its lock, so scripts of one machine never run at once.
 */
public class JSVirtualMachine {

    private final ReentrantLock mLock = new ReentrantLock();
    private final ContextFactory mFactory = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            // ES6 for Promise. Interpreted, because Android cannot load classes generated at run time.
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setOptimizationLevel(-1);
            return cx;
        }
    };

    /**
     * Locks the machine and enters a Rhino context on this thread (nested calls reuse it). Each
     * call is paired with exit().
     */
    Context enter() {
        mLock.lock();
        return mFactory.enterContext();
    }

    void exit() {
        Context.exit();
        mLock.unlock();
    }
}
