package net.sourceforge.zbar;

/** TODO(issue 7) */
public class Symbol {
    public static final int QRCODE = 64; public byte[] getDataBytes() { return null; }
}
