package net.jalsavo.storebase;

public class ShowcaseObjectView extends StoreObjectView {
}
