package net.jalsavo.bookapp.bookview;

public class ComicViewController extends net.jalsavo.storebase.MainViewBaseController {
}
