package net.jalsavo.papyrus.payment;

/**
 * A payment's invoice as the store server answers it, for the store's observers
 * (MainStore.StoreObserver).
 */
public class PaymentInvoice {
}
