package net.jalsavo.papyrus;

public class PapyrusPackage {
}
