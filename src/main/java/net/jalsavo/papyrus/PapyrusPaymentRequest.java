package net.jalsavo.papyrus;

public class PapyrusPaymentRequest {
}
