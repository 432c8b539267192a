package net.jalsavo.papyrus.basekit;

public class UIView extends android.view.ViewGroup {
}
