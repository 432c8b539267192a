package net.jalsavo.papyrus.basekit;

import java.util.ArrayDeque;

/**
 * A thread's run loop, as NSRunLoop: work scheduled in it runs, in order, on the thread that
 * runs it.
 */
public class NSRunLoop {
    private static final ThreadLocal<NSRunLoop> sRunLoops = ThreadLocal.withInitial(NSRunLoop::new);

    private final ArrayDeque<Runnable> mSources = new ArrayDeque<>();

    public static NSRunLoop getCurrentRunLoop() {
        return sRunLoops.get();
    }

    /**
     * Runs the current thread's run loop until nothing is left in it.
     */
    public static void run() {
        NSRunLoop runLoop = getCurrentRunLoop();
        Runnable source;
        while ((source = runLoop.nextSource()) != null) {
            source.run();
        }
    }

    void performBlock(Runnable block) {
        synchronized (mSources) {
            mSources.add(block);
        }
    }

    private Runnable nextSource() {
        synchronized (mSources) {
            return mSources.poll();
        }
    }
}
