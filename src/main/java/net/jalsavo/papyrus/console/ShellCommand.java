package net.jalsavo.papyrus.console;

import java.util.ArrayList;

/**
 * A console command. executeWithArgs gets a line's arguments, the command's own name first, and
 * answers the text to write back (or null for none).
 */
public abstract class ShellCommand {
    public abstract String getCommand();

    public abstract String getHelp();

    public abstract String executeWithArgs(ArrayList<String> args);
}
