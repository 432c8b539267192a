package net.jalsavo.papyrus.basekit;

public class UIApplication extends android.app.Application {
}
