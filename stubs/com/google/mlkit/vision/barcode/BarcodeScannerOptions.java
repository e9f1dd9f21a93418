/* Stand-in for ML Kit's BarcodeScannerOptions (ML Kit is not served here): scanner settings; only
 * "also return potential barcodes" is set, and ZXing gives none (see BarcodeScanning). */
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    private BarcodeScannerOptions() {
    }

    public static class Builder {
        public Builder enableAllPotentialBarcodes() {
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions();
        }
    }
}
