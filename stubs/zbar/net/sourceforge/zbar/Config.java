/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar, whose decoding is native code that no
 * registry serves): only the members scanner.DecodeHandler calls.
 */
package net.sourceforge.zbar;

/** ZBar's configuration keys; the stand-in accepts them and ignores them. */
public class Config {
    public static final int ENABLE = 0;
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
