package net.jalsavo.storebase;

public class StoreCatalogBaseView extends StoreBaseView {
}
