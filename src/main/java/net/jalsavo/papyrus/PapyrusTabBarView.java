package net.jalsavo.papyrus;

public class PapyrusTabBarView extends PapyrusObjectView {
}
