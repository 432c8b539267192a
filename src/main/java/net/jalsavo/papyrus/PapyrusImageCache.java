package net.jalsavo.papyrus;

public class PapyrusImageCache {
}
