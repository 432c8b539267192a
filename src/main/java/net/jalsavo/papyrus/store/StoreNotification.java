package net.jalsavo.papyrus.store;

/**
 * A notification as the store server describes it; observers receive it (MainStore.StoreObserver).
 */
public class StoreNotification {
}
