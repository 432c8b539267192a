package net.jalsavo.papyrus;

public class PapyrusPage {
}
