package net.jalsavo.papyrus.basekit;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Notifications by name within the app: observers register a block for a name, and
 * fireNotification runs those blocks at once, on the calling thread, with the user info.
 */
public class NSNotificationCenter {
    private static final NSNotificationCenter sDefaultCenter = new NSNotificationCenter();

    private static class Registration {
        final Object observer;
        final String name;
        final RunBlock block;

        Registration(Object observer, String name, RunBlock block) {
            this.observer = observer;
            this.name = name;
            this.block = block;
        }
    }

    private final ArrayList<Registration> mRegistrations = new ArrayList<>();

    public static NSNotificationCenter getDefaultCenter() {
        return sDefaultCenter;
    }

    /**
     * The block gets the notification's user info (a HashMap, or null).
     */
    public synchronized void addObserver(Object observer, String name, RunBlock block) {
        mRegistrations.add(new Registration(observer, name, block));
    }

    public synchronized void removeObserver(Object observer) {
        for (int i = mRegistrations.size() - 1; i >= 0; i--) {
            if (mRegistrations.get(i).observer == observer) {
                mRegistrations.remove(i);
            }
        }
    }

    public void fireNotification(String name, HashMap<String, Object> userInfo) {
        ArrayList<Registration> registrations;
        synchronized (this) {
            registrations = new ArrayList<>(mRegistrations);
        }
        for (Registration registration : registrations) {
            if (registration.name.equals(name)) {
                registration.block.run(userInfo);
            }
        }
    }
}
