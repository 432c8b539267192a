package net.jalsavo.papyrus;

public class PapyrusTopSection {
}
