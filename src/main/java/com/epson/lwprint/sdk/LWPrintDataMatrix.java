/*
 * Data Matrix images made by zxing's writer, one pixel per module, black on transparent.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public final class LWPrintDataMatrix {

    public enum ShapeType {
        Square, Rectangle
    }

    /**
     * FNC1 data is given with its FNC1 character already in front. Macro05 and Macro06 wrap the
     * data in the macro header and trailer, which the encoder turns into the macro codeword.
     */
    public enum PrefixType {
        None, FNC1, ReaderProgramming, Macro05, Macro06
    }

    private LWPrintDataMatrix() {
    }

    /** margin: modules of white around the symbol. Null when the data does not fit. */
    public static Bitmap makeCode(byte[] data, ShapeType shape, PrefixType prefix, int margin) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (prefix == PrefixType.Macro05 || prefix == PrefixType.Macro06) {
            text = "[)>\u001E" + (prefix == PrefixType.Macro05 ? "05" : "06") + "\u001D" + text + "\u001E\u0004";
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, shape == ShapeType.Square ? SymbolShapeHint.FORCE_SQUARE : SymbolShapeHint.FORCE_RECTANGLE);
        BitMatrix matrix;
        try {
            matrix = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
        } catch (Exception e) {
            LWPrintLogger.w("LWPrintDataMatrix", "makeCode", e);
            return null;
        }
        int m = Math.max(0, margin);
        BitMatrix framed = new BitMatrix(matrix.getWidth() + 2 * m, matrix.getHeight() + 2 * m);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    framed.set(x + m, y + m);
                }
            }
        }
        return LWPrintQRCode.toBitmap(framed, 1);
    }
}
