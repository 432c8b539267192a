package net.jalsavo.papyrus.basekit;

public class BaseActivity extends android.app.Activity {
}
