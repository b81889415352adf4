package net.sourceforge.zbar;

/** TODO(issue 7) */
public class ImageScanner {
    public void setConfig(int symbol, int config, int value) {}
    public int scanImage(Image image) { return 0; }
    public SymbolSet getResults() { return new SymbolSet(); }
}
