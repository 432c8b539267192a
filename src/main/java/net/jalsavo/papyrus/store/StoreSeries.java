package net.jalsavo.papyrus.store;

/**
 * A series of items as the store server describes it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class StoreSeries {
}
