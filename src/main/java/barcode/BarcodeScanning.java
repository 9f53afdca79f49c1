/*
 * getClient rejects null options, then asks the h instance held by the MlKitContext singleton to
 * build the scanner through a.
 */
package barcode;

import com.google.android.gms.common.internal.Preconditions;

import g9.h;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public abstract class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions barcodeScannerOptions) {
        Preconditions.checkNotNull(barcodeScannerOptions, "You must provide a valid BarcodeScannerOptions.");
        return ((h) MlKitContext.getInstance().get(h.class)).a(barcodeScannerOptions);
    }
}
