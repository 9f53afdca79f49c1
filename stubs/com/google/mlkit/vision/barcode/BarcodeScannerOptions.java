/*
 * Stand-in for ML Kit barcode scanning (see BarcodeScanner): the scanner's options, the formats to read
 * (Barcode.FORMAT_*, 0 for all) and the executor that does the work.
 */
package com.google.mlkit.vision.barcode;

import java.util.concurrent.Executor;

public class BarcodeScannerOptions {
    private final int formats;
    private final Executor executor;

    BarcodeScannerOptions(int formats, Executor executor) {
        this.formats = formats;
        this.executor = executor;
    }

    public final int getFormats() {
        return formats;
    }

    public final Executor getExecutor() {
        return executor;
    }

    public static class Builder {
        private int formats;
        private Executor executor;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int more : moreFormats) {
                formats |= more;
            }
            return this;
        }

        public Builder enableAllPotentialBarcodes() {
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setZoomSuggestionOptions(Object zoomSuggestionOptions) {
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats, executor);
        }
    }
}
