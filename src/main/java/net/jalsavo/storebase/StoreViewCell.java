package net.jalsavo.storebase;

public class StoreViewCell extends StoreBaseView {
}
