/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar, whose decoding is native code that no
 * registry serves): only the members scanner.DecodeHandler calls.
 */
package net.sourceforge.zbar;

/** A frame: "Y800" is one 8-bit luminance byte per pixel, row by row (an NV21 preview frame starts so). */
public class Image {
    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
