package net.jalsavo.papyrus;

public class PapyrusPhoneAgent {
}
