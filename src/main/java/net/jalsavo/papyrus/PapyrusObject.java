package net.jalsavo.papyrus;

public class PapyrusObject {
}
