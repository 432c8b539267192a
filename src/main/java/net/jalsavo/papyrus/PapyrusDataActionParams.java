package net.jalsavo.papyrus;

public class PapyrusDataActionParams {
}
