/*
 * Encodes text as a QR code with ZXing's Encoder and draws its modules into a BitMatrix of at
 * least the requested size. encode() checks the input, reads the error-correction and margin
 * hints, and passes the resulting QRCode to render(), which scales and centres it.
 */
package qr.render;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public final class QrBitmapEncoder {

    // Scales the code matrix by the largest whole factor that fits and centres it with a quiet zone.
    public static BitMatrix render(QRCode code, int requestedWidth, int requestedHeight, int quietZone) {
        ByteMatrix matrix = code.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // quietZone is counted in modules on each side, so it is added twice.
        int paddedWidth = (quietZone << 1) + width;
        int paddedHeight = (quietZone << 1) + height;
        int max = Math.max(requestedWidth, paddedWidth);
        int maxHeight = Math.max(requestedHeight, paddedHeight);
        // Example: a 21×21 code with quietZone 4 is 29 modules padded; for 200×200 the factor is
        // 200 / 29 = 6, the code takes 126 pixels and each side gets (200 - 126) / 2 = 37. Asking
        // for 0×0 gives a 29×29 matrix with factor 1 and 4 pixels on each side.
        int min = Math.min(max / paddedWidth, maxHeight / paddedHeight);
        int leftPadding = (max - (width * min)) / 2;
        int topPadding = (maxHeight - (height * min)) / 2;
        BitMatrix bitMatrix = new BitMatrix(max, maxHeight);
        int outputY = topPadding;
        for (int inputY = 0; inputY < height; inputY++) {
            int outputX = leftPadding;
            for (int inputX = 0; inputX < width; inputX++) {
                // Only modules equal to 1 are set; all others stay clear in the new matrix.
                if (matrix.get(inputX, inputY) == 1) {
                    bitMatrix.setRegion(outputX, outputY, min, min);
                }
                outputX += min;
            }
            outputY += min;
        }
        return bitMatrix;
    }

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        
        // Zero is accepted; render() then grows the output to the padded code size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                "Requested dimensions are too small: " + width + 'x' + height);
        }
        
        ErrorCorrectionLevel ecLevel = ErrorCorrectionLevel.L;
        // Margin in modules when no MARGIN hint is given.
        int hint = 4;
        
        if (hints != null) {
            EncodeHintType ecKey = EncodeHintType.ERROR_CORRECTION;
            if (hints.containsKey(ecKey)) {
                // toString() lets the hint be an ErrorCorrectionLevel or its name; an unknown name
                // makes valueOf throw IllegalArgumentException.
                ecLevel = ErrorCorrectionLevel.valueOf(hints.get(ecKey).toString());
            }
            
            EncodeHintType marginKey = EncodeHintType.MARGIN;
            if (hints.containsKey(marginKey)) {
                // A non-numeric margin makes parseInt throw NumberFormatException.
                hint = Integer.parseInt(hints.get(marginKey).toString());
            }
        }
        // The hints also reach Encoder.encode, which can read others such as the character set.
        return render(Encoder.encode(contents, ecLevel, hints), width, height, hint);
    }
}
