package net.jalsavo.bookapp.bookview;

import net.jalsavo.storebase.AppViewBaseController;

/**
 * The screen for an article: it shows the content's catalog from its first page, "main.sbml".
 */
public class ArticleViewController extends AppViewBaseController {
}
