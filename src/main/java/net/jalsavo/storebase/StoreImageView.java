package net.jalsavo.storebase;

public class StoreImageView extends StoreObjectView {
}
