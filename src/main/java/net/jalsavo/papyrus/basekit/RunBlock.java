package net.jalsavo.papyrus.basekit;

public interface RunBlock {
}
