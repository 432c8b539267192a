package net.jalsavo.papyrus.payment;

/**
 * A payment's invoice as the store server answers it; store observers receive it (MainStore.StoreObserver).
 */
public class PaymentInvoice {
}
