package net.jalsavo.papyrus.basekit;

/**
 * Network settings, and the observers BKAppDelegate keeps for network events.
 */
public class BKNetwork {
    public interface Observer {
    }

    private static volatile boolean sAllowsCellularNetwork = true;

    /**
     * Whether downloads may use a cellular network; PapyrusAppDelegate turns it off on each
     * activation.
     */
    public static void setAllowCellularNetwork(boolean allows) {
        sAllowsCellularNetwork = allows;
    }

    public static boolean allowsCellularNetwork() {
        return sAllowsCellularNetwork;
    }
}
