package net.jalsavo.storebase;

public class StoreBaseView extends net.jalsavo.papyrus.basekit.BKView {
}
