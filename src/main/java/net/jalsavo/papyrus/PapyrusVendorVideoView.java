package net.jalsavo.papyrus;

public class PapyrusVendorVideoView extends PapyrusVideoObjectView {
}
