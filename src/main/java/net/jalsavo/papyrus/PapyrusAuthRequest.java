package net.jalsavo.papyrus;

public class PapyrusAuthRequest {
}
