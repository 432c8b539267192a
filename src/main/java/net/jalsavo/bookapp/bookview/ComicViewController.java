package net.jalsavo.bookapp.bookview;

import net.jalsavo.storebase.AppViewBaseController;

/**
 * The screen for a comic: it shows the content's catalog from its first page, "main.sbml".
 */
public class ComicViewController extends AppViewBaseController {
}
