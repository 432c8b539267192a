package net.jalsavo.papyrus.basekit;

/**
 * Network settings, and the observers BKAppDelegate keeps for network events.
 */
public class BKNetwork {
    public interface Observer {
    }

    /**
     * Whether downloads may use a cellular network; PapyrusAppDelegate turns it off on each
     * activation. No download in the app reads it yet, so it is not kept.
     */
    public static void setAllowCellularNetwork(boolean allows) {
    }
}
