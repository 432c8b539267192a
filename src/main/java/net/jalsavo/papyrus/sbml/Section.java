package net.jalsavo.papyrus.sbml;

public class Section {
}
