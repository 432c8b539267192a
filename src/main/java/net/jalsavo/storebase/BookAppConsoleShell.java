package net.jalsavo.storebase;

public class BookAppConsoleShell {
}
