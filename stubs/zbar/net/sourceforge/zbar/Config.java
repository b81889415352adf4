package net.sourceforge.zbar;

/** TODO(issue 7) */
public class Config {
    public static final int X_DENSITY = 0x100, Y_DENSITY = 0x101, ENABLE = 0;
}
