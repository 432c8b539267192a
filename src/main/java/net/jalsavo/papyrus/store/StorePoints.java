package net.jalsavo.papyrus.store;

/**
 * A points balance as the store server describes it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class StorePoints {
}
