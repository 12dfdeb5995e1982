/*
 * Immutable pair of a decoded text and its barcode format, built by ScannerView from a ZXing
 * Result; toString gives just the text so it can be shown directly.
 */
package app.scanner;

import com.google.zxing.BarcodeFormat;

/**
 * The text of one decoded code and its format.
 */
public class ScanResult {
    private final String contents;
    private final BarcodeFormat barcodeFormat;

    public ScanResult(String contents, BarcodeFormat barcodeFormat) {
        this.contents = contents;
        this.barcodeFormat = barcodeFormat;
    }

    public String getContents() {
        return contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }

    @Override
    public String toString() {
        return contents;
    }
}
