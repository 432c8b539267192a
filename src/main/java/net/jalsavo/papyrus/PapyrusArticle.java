package net.jalsavo.papyrus;

public class PapyrusArticle {
}
