package net.jalsavo.papyrus;

public class PapyrusVideoObjectView extends PapyrusObjectView {
}
