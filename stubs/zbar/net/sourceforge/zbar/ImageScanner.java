/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar, whose decoding is native code that no
 * registry serves): only the members scanner.DecodeHandler calls. The decoding is handed to
 * com.google.zxing:core.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/** Finds every code in a Y800 frame. setConfig is accepted and ignored: all symbologies stay on. */
public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbol, int config, int value) {
    }

    /** Returns how many codes it found. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // ISO-8859-1 maps each byte to one char, so the text's bytes are the code's own bytes
        hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                image.data, image.width, image.height, 0, 0, image.width, image.height, false)));
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
                results.add(new Symbol(result.getText().getBytes(StandardCharsets.ISO_8859_1)));
            }
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
