/*
 * QR code images made by zxing's QR writer, black modules on transparent.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public final class LWPrintQRCode {

    /** Error correction level: L, M, Q, H. */
    public enum DataCorrectQuality {
        Low, Middle, Quality, High
    }

    private LWPrintQRCode() {
    }

    static Bitmap toBitmap(BitMatrix matrix, int cell) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] px = new int[w * cell * h * cell];
        for (int y = 0; y < h * cell; y++) {
            for (int x = 0; x < w * cell; x++) {
                px[y * w * cell + x] = matrix.get(x / cell, y / cell) ? 0xFF000000 : 0x00000000;
            }
        }
        return Bitmap.createBitmap(px, w * cell, h * cell, Bitmap.Config.ARGB_8888);
    }

    private static BitMatrix encode(byte[] data, DataCorrectQuality quality, boolean quietZone) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        ErrorCorrectionLevel[] levels = {ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};
        hints.put(EncodeHintType.ERROR_CORRECTION, levels[quality.ordinal()]);
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        hints.put(EncodeHintType.MARGIN, quietZone ? 4 : 0);
        try {
            return new QRCodeWriter().encode(new String(data, StandardCharsets.ISO_8859_1), BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (Exception e) {
            LWPrintLogger.w("LWPrintQRCode", "encode", e);
            return null;
        }
    }

    /**
     * Fits the code into a square of size pixels (the whole image, as the callers ask) with whole-pixel
     * modules; quietZone adds the 4-module margin. Null when data does not fit.
     */
    public static Bitmap makeCode(byte[] data, int size, DataCorrectQuality quality, boolean quietZone) {
        BitMatrix matrix = encode(data, quality, quietZone);
        return matrix == null ? null : toBitmap(matrix, Math.max(1, size / matrix.getWidth()));
    }

    /**
     * Fits the code into a square of maxSize pixels with whole-pixel modules; small takes half the
     * largest module that fits.
     */
    public static Bitmap makeCodePrivate(byte[] data, int maxSize, DataCorrectQuality quality, boolean quietZone, boolean small) {
        BitMatrix matrix = encode(data, quality, quietZone);
        if (matrix == null) {
            return null;
        }
        int cell = Math.max(1, maxSize / matrix.getWidth());
        return toBitmap(matrix, small ? Math.max(1, cell / 2) : cell);
    }
}
