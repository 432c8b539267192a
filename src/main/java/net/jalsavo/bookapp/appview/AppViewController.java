package net.jalsavo.bookapp.appview;

import net.jalsavo.storebase.AppViewBaseController;

/**
 * The book app's screen for an app over the main screen: it shows the app's catalog.
 */
public class AppViewController extends AppViewBaseController {
}
