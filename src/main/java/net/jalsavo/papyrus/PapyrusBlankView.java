package net.jalsavo.papyrus;

public class PapyrusBlankView extends PapyrusObjectView {
}
