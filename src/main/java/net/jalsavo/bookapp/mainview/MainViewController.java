package net.jalsavo.bookapp.mainview;

public class MainViewController extends net.jalsavo.storebase.MainViewBaseController {
}
