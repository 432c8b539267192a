package net.jalsavo.papyrus.store;

/**
 * An item (a book or other content) as the store server describes it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class StoreItem {
}
