package net.jalsavo.papyrus.store;

/**
 * A product for sale as the store server describes it; observers receive it (MainStore.StoreObserver).
 */
public class StoreProduct {
}
