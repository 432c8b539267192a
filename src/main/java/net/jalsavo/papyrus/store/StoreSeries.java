package net.jalsavo.papyrus.store;

/**
 * A series of items as the store server describes it; observers receive it (MainStore.StoreObserver).
 */
public class StoreSeries {
}
