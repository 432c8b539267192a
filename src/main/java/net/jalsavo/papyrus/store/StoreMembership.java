package net.jalsavo.papyrus.store;

/**
 * A membership as the store server describes it; observers receive it (MainStore.StoreObserver).
 */
public class StoreMembership {
}
