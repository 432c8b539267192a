package net.jalsavo.papyrus.store;

/**
 * An app as the store server describes it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class StoreApp {
}
