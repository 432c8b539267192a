package net.jalsavo.papyrus.console;

public abstract class ShellCommand {
}
