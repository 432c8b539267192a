package net.jalsavo.papyrus.basekit.mediakit;

public class MKAudioPlayer {
}
