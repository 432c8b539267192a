package net.jalsavo.papyrus.basekit;

import java.util.concurrent.Executor;

/**
 * A serial queue of operations, as NSOperationQueue; the main queue runs them in order on the
 * main thread.
 */
public class NSOperationQueue {
    private static NSOperationQueue sMainQueue;

    private final Executor mExecutor;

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
