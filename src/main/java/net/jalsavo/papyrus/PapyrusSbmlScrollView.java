package net.jalsavo.papyrus;

public class PapyrusSbmlScrollView extends net.jalsavo.papyrus.basekit.BKScrollView {
}
