package net.jalsavo.bookapp.bookview;

public class AudioBookViewController extends net.jalsavo.storebase.MainViewBaseController {
}
