package net.jalsavo.papyrus;

public class PapyrusObjectHelper {
}
