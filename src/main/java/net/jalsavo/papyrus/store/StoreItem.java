package net.jalsavo.papyrus.store;

/**
 * An item (a book or other content) as the store server describes it; observers receive it (MainStore.StoreObserver).
 */
public class StoreItem {
}
