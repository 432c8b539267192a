package net.jalsavo.papyrus.basekit;

public class BKViewController extends UIMainViewController {
}
