package net.jalsavo.papyrus;

public class PapyrusMailAgent {
}
