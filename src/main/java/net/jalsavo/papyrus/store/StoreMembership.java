package net.jalsavo.papyrus.store;

/**
 * A membership as the store server describes it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class StoreMembership {
}
