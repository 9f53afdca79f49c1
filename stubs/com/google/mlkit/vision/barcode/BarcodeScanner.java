/*
 * Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.barcode): the served library reads codes
 * with a native Android library (barhopper), which the JVM host can't load. The scanner's API as the
 * library has it; BarcodeScanning hands out one that reads the image with ZXing.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.interfaces.Detector;

import java.util.List;

public interface BarcodeScanner extends Detector<List<Barcode>>, OptionalModuleApi {
    Task<List<Barcode>> process(MlImage image);

    Task<List<Barcode>> process(InputImage image);

    @Override
    void close();
}
