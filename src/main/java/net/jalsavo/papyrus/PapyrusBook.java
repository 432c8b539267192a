package net.jalsavo.papyrus;

public class PapyrusBook {
}
