package net.jalsavo.papyrus.basekit;

public class BKScrollView extends UIScrollView {
}
