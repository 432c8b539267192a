package net.jalsavo.papyrus.store;

/**
 * How a showcase's display units are sorted: by the value under a key, in an order.
 */
public class CatalogSortRule {
    public String sortKey;
    public StoreCatalog.ShowcaseSortOrder sortOrder = StoreCatalog.ShowcaseSortOrder.ASCENDING;
}
