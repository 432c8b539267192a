package net.jalsavo.papyrus.store;

/**
 * An app as the store server describes it; observers receive it (MainStore.StoreObserver).
 */
public class StoreApp {
}
