package net.jalsavo.papyrus.store;

/**
 * A product for sale as the store server describes it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class StoreProduct {
}
