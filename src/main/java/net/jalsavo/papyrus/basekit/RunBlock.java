package net.jalsavo.papyrus.basekit;

/**
 * A block that takes one result; what the result is depends on the caller.
 */
public interface RunBlock {
    void run(Object result);
}
