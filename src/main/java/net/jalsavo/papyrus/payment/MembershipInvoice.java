package net.jalsavo.papyrus.payment;

public class MembershipInvoice {
}
