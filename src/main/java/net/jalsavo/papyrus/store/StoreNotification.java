package net.jalsavo.papyrus.store;

/**
 * A notification as the store server describes it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class StoreNotification {
}
