package net.jalsavo.papyrus.store;

/**
 * An advertisement as the store server describes it; observers receive it (MainStore.StoreObserver).
 */
public class StoreAd {
}
