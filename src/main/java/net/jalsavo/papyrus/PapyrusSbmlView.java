package net.jalsavo.papyrus;

public class PapyrusSbmlView extends net.jalsavo.papyrus.basekit.BKView {
}
