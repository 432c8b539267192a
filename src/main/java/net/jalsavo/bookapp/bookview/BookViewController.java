package net.jalsavo.bookapp.bookview;

public class BookViewController extends net.jalsavo.storebase.MainViewBaseController {
}
