package net.jalsavo.storebase;

public class StoreObjectView extends net.jalsavo.papyrus.PapyrusObjectView {
}
