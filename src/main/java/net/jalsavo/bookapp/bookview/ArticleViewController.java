package net.jalsavo.bookapp.bookview;

public class ArticleViewController extends net.jalsavo.storebase.MainViewBaseController {
}
