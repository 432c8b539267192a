package net.jalsavo.papyrus;

public class PapyrusSbmlObjectView extends PapyrusObjectView {
}
