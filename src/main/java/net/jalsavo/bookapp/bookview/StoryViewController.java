package net.jalsavo.bookapp.bookview;

import net.jalsavo.storebase.AppViewBaseController;

/**
 * The screen for a story: it shows the content's catalog from its first page, "main.sbml".
 */
public class StoryViewController extends AppViewBaseController {
}
