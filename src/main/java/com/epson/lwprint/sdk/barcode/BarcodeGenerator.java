/*
 * Turns a code string into a barcode bitmap. setParameters validates the input through the
 * subclass, appends a check digit, derives module width and caption size from the width and
 * resolution, and asks the native library for the packed module bits. makeImage then paints each
 * run of dark bits as one black rectangle between the left and right margins, and can overlay the
 * caption. The fields that setParameters assigns are the shared state, so it must succeed before
 * makeImage produces anything; until then mBarcodeData is null and makeImage returns null.
 * Subclasses supply the type, the validation and the check-digit rule, and may reshape the margins
 * and caption layout.
 */
package com.epson.lwprint.sdk.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BarcodeGenerator {

  private String mHRIText;
  private boolean mShowHRI;
  private float mTextSize; // (Unit:Pixel)
  /**
   * Packed module bits, most significant bit first; a set bit is a dark module.
   */
  private byte[] mBarcodeData;
  private int mBarcodeSize;
  /**
   * Pixels per module; the quiet zone is four of these.
   */
  private float mWidthRatio; // (Unit:Pixel)

  public int mHeight; // (Unit:Pixel)
  public int mResolution; // (Unit:DPI)
  /**
   * Holds the width index 0, 1 or 2 from getWidthIndex, not a pixel width.
   */
  public int mBarcodeWidth;

  static {
    // Must run before any native method in this class or its subclasses is called.
    System.loadLibrary("LWPrint");
  }

  public final Bitmap makeImage() {
    if (mBarcodeData == null) {
      return null;
    }

    float barcodeAreaWidth = (float) mBarcodeSize * mWidthRatio;
    float quietZoneWidth = mWidthRatio * 4.0f;
    float leftMargin = getLeftMargin(quietZoneWidth);
    float rightMargin = getRightMargin(quietZoneWidth);

    // Width is rounded to the nearest pixel, and bars and caption share the full mHeight.
    Bitmap image = Bitmap.createBitmap(
        (int)(leftMargin + barcodeAreaWidth + rightMargin + 0.5),
        mHeight,
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(image);
    canvas.drawColor(Color.WHITE);

    Paint paint = new Paint();
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.FILL);
    paint.setDither(true);

    int barcodeLength = 0; // Number of consecutive dark modules
    float x = 0.0f; // (Unit:Pixel)
    // Runs one step past the last module, and that extra step is forced light, so a dark run
    // ending at the last module is still drawn.
    for (int i = 0; i < mBarcodeSize + 1; i++) {
      int byteIndex = i / 8;
      int bitMask = (0x80 >> (i % 8));
      boolean darkFlag = ((i != mBarcodeSize) && ((mBarcodeData[byteIndex] & (byte)bitMask) != 0));

      if (darkFlag) {
        barcodeLength++;
      }
      else {
        if (barcodeLength != 0) {
          // A run of barcodeLength dark modules ends at i-1, so it started at i - barcodeLength;
          // e.g. with modules 0 and 1 dark and module 2 light, at i=2 a two-module bar starts at
          // leftMargin.
          x = leftMargin + ((i - barcodeLength) * mWidthRatio);
          canvas.drawRect(new RectF(x,
                                    0.0f,
                                    x + ((float)barcodeLength * mWidthRatio),
                                    (float) mHeight),
                          paint);
          barcodeLength = 0;
        }
      }
    }

    if (mShowHRI) {
      // The caption is painted over the bottom of the bars, and its white background blanks the
      // bars beneath it.
      drawHRIText(canvas, mHRIText, mTextSize, barcodeAreaWidth, quietZoneWidth);
    }

    return image;
  }

  public float getLeftMargin(float quietZoneWidth) {
    // Takes ten quiet-zone widths or a tenth of the resolution (integer division), whichever is
    // larger; e.g. resolution 360 with Standard width gives a quiet zone of 5.4, so max(54, 36) =
    // 54 pixels.
    return Math.max(10.0f * quietZoneWidth, (float) (mResolution / 10));
  }

  public float getRightMargin(float quietZoneWidth) {
    // Mirrors the left margin, so overriding getLeftMargin also changes the right one.
    return getLeftMargin(quietZoneWidth);
  }

  public byte[] getBarcodeData(byte[] code, int codeType, int ratioType, boolean checkDigit) {
    return nativeGetBarcodeData(code, codeType, ratioType, checkDigit);
  }

  public byte getCheckDigit(byte[] data, int codeType) {
    return nativeGetCheckDigit(data, codeType);
  }

  public void drawHRIText(Canvas canvas,
                          String text,
                          float textSize, // (Unit:Pixel)
                          float barcodeAreaWidth, // (Unit:Pixel)
                          float quietZoneWidth) { // (Unit:Pixel)
    float leftMargin = getLeftMargin(quietZoneWidth);

    float hriTextHeight = getActualTextHeight(textSize);
    // The caption band is one text height tall at the bottom of the bitmap and spans only the bar
    // area, not the margins.
    RectF rect = new RectF(leftMargin,
                           mHeight - hriTextHeight,
                           leftMargin + barcodeAreaWidth,
                           mHeight);
    drawTextAtEqualSpaces(canvas, text, textSize, rect);
  }

  public final void drawTextAtEqualSpaces(Canvas canvas,
                                          String text,
                                          float textSize, // (Unit:Pixel)
                                          RectF rect) {
    {
      // Clears the band to white first, so the caption is not drawn over bars.
      Paint paint = new Paint();
      paint.setColor(Color.WHITE);
      canvas.drawRect(rect, paint);
    }

    Paint paint = new Paint();
    paint.setTextSize(textSize);
    paint.setTextAlign(Paint.Align.CENTER);
    int characterCount = text.length();
    // Each character gets an equal slot and is centered in it; an empty string only clears the
    // rectangle because the loop does not run.
    float eachWidth = rect.width() / (float) characterCount;
    for (int i = 0; i < characterCount; i++) {
      float x = rect.left + (i * eachWidth);
      // The baseline sits one descent above the bottom, so descenders stay inside the rectangle.
      float y = rect.bottom - paint.descent();
      canvas.drawText(text.substring(i, i + 1), x + (eachWidth / 2), y, paint);
    }
  }
  public final float getActualTextHeight(float textSize) {
    Paint paint = new Paint();
    paint.setTextSize(textSize);
    // Gives the full glyph height at this size; ascent is negative, so the difference is positive.
    return paint.descent() - paint.ascent();
  }

  public final int getTypeIndex(LWPrintBarcode.Type codeType) {
    // Returns the type's position in the enum's declaration order, which getBarcodeData passes to
    // the native library as the code type.
    List<LWPrintBarcode.Type> list = new ArrayList<LWPrintBarcode.Type>(Arrays.asList(LWPrintBarcode.Type.values()));
    return list.indexOf(codeType);
  }

  public final int getRatioIndex(LWPrintBarcode.Ratio ratio) {
    // Small maps to 1, Large to 2 and any other ratio to 0.
    int ratioType = 0;
    switch (ratio) {
      default:    ratioType = 0; break;
      case Small: ratioType = 1; break;
      case Large: ratioType = 2; break;
    }
    return ratioType;
  }

  public final int getWidthIndex(LWPrintBarcode.Width width) {
    // Small maps to 0, Large to 2, and Standard or any other width to 1; CODE128 reads this value
    // back from mBarcodeWidth.
    int widthType = 0;
    switch (width) {
      default:       widthType = 1; break;
      case Small:    widthType = 0; break;
      case Large:    widthType = 2; break;
    }
    return widthType;
  }

  public final float getTextSize() { return mTextSize; }

  public final boolean setParameters(byte[] code,
                                     LWPrintBarcode.Width width,
                                     LWPrintBarcode.Ratio ratio,
                                     boolean showHRI,
                                     boolean checkDigit,
                                     int height,
                                     int resolution) {
    // Rejected input returns false before any field is touched, so the earlier parameters stay in
    // effect.
    if (!checkParameters(code, width, ratio, showHRI, checkDigit, height, resolution)) {
      return false;
    }

    byte[] codeArray = fillCheckDigit(code, checkDigit);
    // The caption includes the appended check digit.
    mHRIText = new String(codeArray);
    mHeight = height;
    mShowHRI = showHRI;
    mResolution = resolution;

    // Sets the base pixels per module; e.g. resolution 360 gives 0.9, so Standard uses 1.35 and
    // Large 1.8, while Small always uses exactly one pixel.
    float widthRatio = (float) resolution / 400.0f;
    mWidthRatio = widthRatio;
    if (width == LWPrintBarcode.Width.Standard) {
      mWidthRatio = (float)((double)widthRatio * 1.5d);
      mTextSize = 0.2f * (float)height;
    }
    else if (width == LWPrintBarcode.Width.Large) {
      mWidthRatio = (float)((double)widthRatio * 2.0d);
      mTextSize = 0.2f * (float)height;
    }
    else if (width == LWPrintBarcode.Width.Small) {
      mWidthRatio = 1.0f;
      mTextSize = 0.15f * (float)height;
    }

    // Converts the caption height to points and caps it at 12; e.g. resolution 360 and height 400
    // with Standard gives 80 px, or 16 pt, so it drops to 60 px.
    float actualPoint = mTextSize / (float) resolution * 72.0f;
    if (actualPoint > 12.0f) {
      mTextSize = (float) resolution * 0.16666667f; // (The point size is 12)
    }

    // Must be set before getBarcodeData, because CODE128 reads mBarcodeWidth and mResolution
    // there.
    mBarcodeWidth = getWidthIndex(width);
    int ratioType = getRatioIndex(ratio);
    mBarcodeData = getBarcodeData(codeArray, getTypeIndex(getType()), ratioType, checkDigit);
    mBarcodeSize = (mBarcodeData != null) ? mBarcodeData.length * 8 : 0;

    return true;
  }

  public abstract LWPrintBarcode.Type getType();
  public abstract byte[] fillCheckDigit(byte[] data, boolean checkDigit);
  public abstract boolean checkParameters(byte[] code,
                                          LWPrintBarcode.Width width,
                                          LWPrintBarcode.Ratio ratio,
                                          boolean showHRI,
                                          boolean checkDigit,
                                          int height,
                                          int resolution);

  public native byte nativeGetCheckDigit(byte[] data, int codeType);
  private native byte[] nativeGetBarcodeData(byte[] code, int codeType, int ratioType, boolean checkDigit);

  /**
   * Decodes the bytes as UTF-8 and requires every character to appear in characterSet; empty input
   * passes, and an unsupported-encoding exception counts as invalid.
   */
  public boolean checkCompositionOfCode(byte[] code, String characterSet) {
    try {
      String s = new String(code, "UTF-8");
      for (int i = 0; i < s.length(); i++) {
        if (characterSet.indexOf(s.codePointAt(i)) == -1) {
          return false;
        }
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

}
