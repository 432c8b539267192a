package net.jalsavo.papyrus.app;

public class PackageSortRule {
}
