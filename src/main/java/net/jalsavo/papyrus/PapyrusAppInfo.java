package net.jalsavo.papyrus;

public class PapyrusAppInfo {
}
