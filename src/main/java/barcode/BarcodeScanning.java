package barcode;

import com.google.android.gms.common.internal.Preconditions;

import g9.h;

import x8.i_2;

public abstract class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions barcodeScannerOptions) {
        // Fails fast on null options, before any scanner component is looked up.
        Preconditions.checkNotNull(barcodeScannerOptions, "You must provide a valid BarcodeScannerOptions.");
        return ((h) i_2.c().a(h.class)).a(barcodeScannerOptions);
    }
}
