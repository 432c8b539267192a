package net.jalsavo.papyrus.basekit;

public class BKView extends UIView {
}
