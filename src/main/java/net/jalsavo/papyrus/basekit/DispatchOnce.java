package net.jalsavo.papyrus.basekit;

/**
 * Runs a block once for the lifetime of this token, as dispatch_once.
 */
public class DispatchOnce {
    private boolean mDone;

    /**
     * The first call runs the block (with a null result); later calls wait for it and do nothing.
     */
    public synchronized void dispatchOnce(RunBlock block) {
        if (!mDone) {
            block.run(null);
            mDone = true;
        }
    }
}
