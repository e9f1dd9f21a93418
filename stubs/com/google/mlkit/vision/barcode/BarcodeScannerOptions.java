/* Stand-in for ML Kit's BarcodeScannerOptions (ML Kit is not served here): scanner settings; only
 * "also return potential barcodes" is set. */
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    private final boolean allPotentialBarcodesEnabled;

    private BarcodeScannerOptions(boolean allPotentialBarcodesEnabled) {
        this.allPotentialBarcodesEnabled = allPotentialBarcodesEnabled;
    }

    public boolean isAllPotentialBarcodesEnabled() {
        return allPotentialBarcodesEnabled;
    }

    public static class Builder {
        private boolean allPotentialBarcodesEnabled;

        public Builder enableAllPotentialBarcodes() {
            allPotentialBarcodesEnabled = true;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(allPotentialBarcodesEnabled);
        }
    }
}
