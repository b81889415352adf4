package net.sourceforge.zbar;

/** TODO(issue 7) */
public class Image {
    public Image(int width, int height, String format) {}
    public void setData(byte[] data) {}
}
