package net.jalsavo.papyrus;

public class PapyrusTextCache {
}
