package net.jalsavo.papyrus.basekit;

public class UITextView extends UIView {
}
