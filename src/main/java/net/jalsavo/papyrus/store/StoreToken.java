package net.jalsavo.papyrus.store;

/**
 * A purchase token as the store server describes it; observers receive it (MainStore.StoreObserver).
 */
public class StoreToken {
}
