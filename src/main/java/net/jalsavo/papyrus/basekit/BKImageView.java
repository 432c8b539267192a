package net.jalsavo.papyrus.basekit;

public class BKImageView extends UIView {
}
