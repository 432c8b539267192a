package net.jalsavo.bookapp.appview;

public class AppViewController extends net.jalsavo.storebase.AppViewBaseController {
}
