package net.jalsavo.papyrus;

public class PapyrusCatalog {
}
