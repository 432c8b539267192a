package net.jalsavo.bookapp.bookview;

public class StoryViewController extends net.jalsavo.storebase.MainViewBaseController {
}
