package net.jalsavo.papyrus;

public class PapyrusResourceLoader {
}
