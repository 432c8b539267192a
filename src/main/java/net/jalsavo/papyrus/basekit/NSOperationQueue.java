package net.jalsavo.papyrus.basekit;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A serial queue of operations, as NSOperationQueue: a new queue runs them one after another on
 * its own thread; the main queue runs them on the main thread.
 */
public class NSOperationQueue {
    private static NSOperationQueue sMainQueue;

    private final Executor mExecutor;

    public NSOperationQueue() {
        this(Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "NSOperationQueue");
            thread.setDaemon(true);
            return thread;
        }));
    }

    private NSOperationQueue(Executor executor) {
        mExecutor = executor;
    }

    public static synchronized NSOperationQueue getMainQueue() {
        if (sMainQueue == null) {
            sMainQueue = new NSOperationQueue(BaseKit::performBlockOnMainThread);
        }
        return sMainQueue;
    }

    public void addOperation(Runnable operation) {
        mExecutor.execute(operation);
    }
}
