package net.jalsavo.bookapp.bookview;

public class WebtoonViewController extends net.jalsavo.storebase.MainViewBaseController {
}
