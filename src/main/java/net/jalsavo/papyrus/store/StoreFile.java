package net.jalsavo.papyrus.store;

/**
 * A downloadable file as the store server describes it; observers receive it (MainStore.StoreObserver).
 */
public class StoreFile {
}
