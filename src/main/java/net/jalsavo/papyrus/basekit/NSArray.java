package net.jalsavo.papyrus.basekit;

public class NSArray {
}
