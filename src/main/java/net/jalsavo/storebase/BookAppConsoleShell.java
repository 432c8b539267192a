package net.jalsavo.storebase;

import java.util.ArrayList;

import net.jalsavo.papyrus.console.MainConsole;
import net.jalsavo.papyrus.console.ShellCommand;

/**
 * The book app's developer console commands: "app" and "catalog". Made once the main controller
 * is ready, since each command looks it up when it is made.
 */
public class BookAppConsoleShell implements MainConsole.Shell {
    private final ArrayList<ShellCommand> mCommands = new ArrayList<ShellCommand>();

    public BookAppConsoleShell() {
        mCommands.add(new AppShellCommand());
        mCommands.add(new CatalogShellCommand());
    }

    @Override
    public ArrayList<ShellCommand> getCommands() {
        return mCommands;
    }
}
