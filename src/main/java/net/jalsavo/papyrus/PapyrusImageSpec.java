package net.jalsavo.papyrus;

public class PapyrusImageSpec {
}
