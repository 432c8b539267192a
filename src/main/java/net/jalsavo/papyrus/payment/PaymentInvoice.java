package net.jalsavo.papyrus.payment;

public class PaymentInvoice {
}
