package net.jalsavo.storebase;

public class UserSettings {
}
