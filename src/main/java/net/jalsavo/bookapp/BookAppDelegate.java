package net.jalsavo.bookapp;

public class BookAppDelegate extends net.jalsavo.storebase.BookAppBaseDelegate {
}
