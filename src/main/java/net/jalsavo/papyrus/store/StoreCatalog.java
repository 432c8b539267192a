package net.jalsavo.papyrus.store;

public class StoreCatalog {
}
