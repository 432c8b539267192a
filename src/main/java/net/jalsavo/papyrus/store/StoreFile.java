package net.jalsavo.papyrus.store;

/**
 * A downloadable file as the store server describes it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class StoreFile {
}
