package net.jalsavo.papyrus.store;

public class StoreProduct {
}
