package net.sourceforge.zbar;

import java.util.ArrayList;

/** TODO(issue 7) */
public class SymbolSet extends ArrayList<Symbol> {
}
