/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar, whose decoding is native code that no
 * registry serves): only the members scanner.DecodeHandler calls.
 */
package net.sourceforge.zbar;

/** One decoded code: its raw data bytes. */
public class Symbol {
    public static final int QRCODE = 64;

    private final byte[] data;

    Symbol(byte[] data) {
        this.data = data;
    }

    public byte[] getDataBytes() {
        return data;
    }
}
