/*
 * Turns a picture into black dots and transparent background at a target size: by a luminance
 * threshold, by Floyd-Steinberg error diffusion, or by a 4x4 ordered screen. useDefaultTable,
 * setModelNumber and isLowSpeed are set by the print controller before a page is drawn; a low
 * speed job (more ink per dot) lightens the screen and dither by one step.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class LWPrintBitmapBinarizer {
    public static boolean useDefaultTable = true;
    public static boolean isLowSpeed = false;
    private static int modelNumber = 1000;

    private static final int[] SCREEN = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};

    private LWPrintBitmapBinarizer() {
    }

    public static void setModelNumber(int number) {
        modelNumber = number;
    }

    public static Bitmap convertByThreshold(Bitmap src, int width, int height, int color, int threshold) {
        int[] lum = luminance(src, width, height);
        int[] out = new int[lum.length];
        for (int i = 0; i < lum.length; i++) {
            out[i] = lum[i] < threshold ? color : Color.TRANSPARENT;
        }
        return make(out, width, height);
    }

    public static Bitmap convertByDither(Bitmap src, int width, int height, int color) {
        int[] lum = luminance(src, width, height);
        int[] out = new int[lum.length];
        int bias = isLowSpeed ? 16 : 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int old = lum[i] + bias;
                int now = old < 128 ? 0 : 255;
                out[i] = now == 0 ? color : Color.TRANSPARENT;
                int err = old - now;
                if (x + 1 < width) lum[i + 1] += err * 7 / 16;
                if (y + 1 < height) {
                    if (x > 0) lum[i + width - 1] += err * 3 / 16;
                    lum[i + width] += err * 5 / 16;
                    if (x + 1 < width) lum[i + width + 1] += err / 16;
                }
            }
        }
        return make(out, width, height);
    }

    public static Bitmap convertByScreen(Bitmap src, int width, int height, int color) {
        int[] lum = luminance(src, width, height);
        int[] out = new int[lum.length];
        int bias = isLowSpeed ? 16 : 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int level = SCREEN[(y & 3) * 4 + (x & 3)] * 16 + 8;
                out[y * width + x] = lum[y * width + x] + bias < level ? color : Color.TRANSPARENT;
            }
        }
        return make(out, width, height);
    }

    /** Luminance 0-255 per pixel of src scaled to the size; transparent counts as white. */
    private static int[] luminance(Bitmap src, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(src, Math.max(1, width), Math.max(1, height), true);
        int[] px = new int[width * height];
        scaled.getPixels(px, 0, width, 0, 0, width, height);
        for (int i = 0; i < px.length; i++) {
            int a = Color.alpha(px[i]);
            int l = (int) (0.299f * Color.red(px[i]) + 0.587f * Color.green(px[i]) + 0.114f * Color.blue(px[i]));
            px[i] = (l * a + 255 * (255 - a)) / 255;
        }
        return px;
    }

    private static Bitmap make(int[] px, int width, int height) {
        return Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
    }
}
