/*
 * One-dimensional barcode images. The bar pattern comes from zxing's writers; this class sizes
 * the modules for the printer's resolution and adds the caption (HRI) under the bars. Black on
 * transparent.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public final class LWPrintBarcode {

    /** The order is the code type index BarcodeGenerator hands on. */
    public enum Type {
        JAN13, JAN8, EAN13, EAN8, NW7, ITF, UPCA, UPCE, CODE39, CODE128
    }

    public enum Width {
        Small, Standard, Large
    }

    /** Wide to narrow bar ratio of NW7, ITF and CODE39; zxing draws them at its own ratio. */
    public enum Ratio {
        Small, Medium, Large
    }

    private LWPrintBarcode() {
    }

    private static BarcodeFormat format(Type type) {
        switch (type) {
            case JAN13: case EAN13: return BarcodeFormat.EAN_13;
            case JAN8: case EAN8: return BarcodeFormat.EAN_8;
            case NW7: return BarcodeFormat.CODABAR;
            case ITF: return BarcodeFormat.ITF;
            case UPCA: return BarcodeFormat.UPC_A;
            case UPCE: return BarcodeFormat.UPC_E;
            case CODE39: return BarcodeFormat.CODE_39;
            default: return BarcodeFormat.CODE_128;
        }
    }

    /**
     * Returns the barcode of code as a bitmap height pixels high, or null when the code does not
     * fit the type. Module width: Small 1 px, Standard 1.5 and Large 2 times resolution/400.
     * checkDigit false leaves the code as given; zxing appends the check digit of JAN/EAN/UPC when
     * one digit is missing.
     */
    public static Bitmap makeCode(byte[] code, Type type, Width width, Ratio ratio, boolean showText,
                                  boolean checkDigit, int height, int resolution) {
        if (code == null || code.length == 0 || height <= 0) {
            return null;
        }
        String text = new String(code, StandardCharsets.ISO_8859_1);
        BitMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 10);
            matrix = new MultiFormatWriter().encode(text, format(type), 0, 1, hints);
        } catch (Exception e) {
            LWPrintLogger.w("LWPrintBarcode", "makeCode: " + type + " " + text, e);
            return null;
        }
        float module = width == Width.Small ? 1.0f : resolution / 400.0f * (width == Width.Large ? 2.0f : 1.5f);
        module = Math.max(1.0f, Math.round(module)); // whole pixels, so every bar of one width prints alike
        int modules = matrix.getWidth();
        int bitmapWidth = (int) Math.ceil(modules * module);
        float textSize = Math.min((width == Width.Small ? 0.15f : 0.2f) * height, resolution / 6.0f);
        float barHeight = showText ? height - textSize * 1.2f : height;

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (int x = 0; x < modules; x++) {
            if (matrix.get(x, 0)) {
                canvas.drawRect(x * module, 0, (x + 1) * module, barHeight, paint);
            }
        }
        if (showText) {
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, bitmapWidth / 2.0f, height - textSize * 0.2f, paint);
        }
        return bitmap;
    }
}
