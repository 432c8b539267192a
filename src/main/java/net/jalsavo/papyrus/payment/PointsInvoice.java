package net.jalsavo.papyrus.payment;

/**
 * A points purchase's invoice as the store server answers it; store observers receive it (MainStore.StoreObserver).
 */
public class PointsInvoice {
}
