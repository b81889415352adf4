/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar, whose decoding is native code that no
 * registry serves): only the members scanner.DecodeHandler calls.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;

/** The codes found by the last scan. */
public class SymbolSet extends ArrayList<Symbol> {
}
