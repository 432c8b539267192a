package net.jalsavo.papyrus.basekit;

/**
 * A boolean that a block can set for its caller, as BOOL *; enumerations stop once it is true.
 */
public class BooleanPtr {
    public boolean value;
}
