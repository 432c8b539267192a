package net.jalsavo.papyrus.basekit;

public class UIScrollView extends UIView {
}
