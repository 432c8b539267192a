package net.jalsavo.storebase;

public class MainViewBaseController extends net.jalsavo.papyrus.basekit.BKViewController {
}
