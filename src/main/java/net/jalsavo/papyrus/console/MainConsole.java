package net.jalsavo.papyrus.console;

public class MainConsole {
}
