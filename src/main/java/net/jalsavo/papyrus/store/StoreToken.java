package net.jalsavo.papyrus.store;

/**
 * A purchase token as the store server describes it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class StoreToken {
}
