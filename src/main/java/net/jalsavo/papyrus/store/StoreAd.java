package net.jalsavo.papyrus.store;

/**
 * An advertisement as the store server describes it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class StoreAd {
}
