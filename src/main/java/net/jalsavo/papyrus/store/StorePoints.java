package net.jalsavo.papyrus.store;

/**
 * A points balance as the store server describes it; observers receive it (MainStore.StoreObserver).
 */
public class StorePoints {
}
