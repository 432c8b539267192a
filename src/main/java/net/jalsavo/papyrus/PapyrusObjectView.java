package net.jalsavo.papyrus;

public class PapyrusObjectView extends net.jalsavo.papyrus.basekit.BKView {
}
