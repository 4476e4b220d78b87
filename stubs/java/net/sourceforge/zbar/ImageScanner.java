// Stand-in for ZBar's ImageScanner: hands the decoding of a frame's grey plane, cut to its crop,
// on to ZXing core and keeps what it read.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * Every setting is ignored, so X_DENSITY and Y_DENSITY do nothing; ZBar's setConfig tunes the
     * native scanner.
     */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of codes read, 0 when there is none. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        int left = Math.max(0, image.cropX);
        int top = Math.max(0, image.cropY);
        int width = Math.min(image.cropWidth, image.width - left);
        int height = Math.min(image.cropHeight, image.height - top);
        if (image.data == null || width <= 0 || height <= 0) return 0;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                    left, top, width, height, false);
            // At most one code is read a frame, where ZBar can report several symbols from one
            // image.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            results.add(new Symbol(result.getText()));
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
