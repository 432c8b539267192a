package net.jalsavo.papyrus;

public class PapyrusImageRegistry {
}
