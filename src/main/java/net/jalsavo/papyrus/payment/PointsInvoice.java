package net.jalsavo.papyrus.payment;

/**
 * A points purchase's invoice as the store server answers it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class PointsInvoice {
}
