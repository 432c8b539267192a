package net.jalsavo.papyrus.basekit;

/**
 * Device events that BKAppDelegate hands to its device observers.
 */
public class BKDevice {
    public interface Observer {
        void deviceDidChangeOrientation(UIApplication.UIInterfaceOrientation orientation);
    }
}
