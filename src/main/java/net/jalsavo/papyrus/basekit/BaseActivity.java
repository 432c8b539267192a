package net.jalsavo.papyrus.basekit;

import android.app.Activity;

/**
 * The base of every activity of the app: the splash screen and the view controllers.
 */
public class BaseActivity extends Activity {
}
