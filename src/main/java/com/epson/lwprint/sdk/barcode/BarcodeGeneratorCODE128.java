/*
 * Specialises the barcode generator for CODE128. Input must be 1 to 128 characters from a fixed
 * set, and a check byte from the native library is always appended. The native encoder is given a
 * dot count chosen from the width index and the resolution. The caption hides the appended byte
 * again.
 */
package com.epson.lwprint.sdk.barcode;

import android.graphics.Canvas;

import com.epson.lwprint.sdk.LWPrintBarcode;
import com.epson.lwprint.sdk.LWPrintLogger;

import java.util.Arrays;

public class BarcodeGeneratorCODE128 extends BarcodeGenerator {

	public LWPrintBarcode.Type getType() {
		return LWPrintBarcode.Type.CODE128;
	}

	public boolean checkParameters(byte[] code,
	                               LWPrintBarcode.Width width,
	                               LWPrintBarcode.Ratio ratio,
	                               boolean showHRI,
	                               boolean checkDigit,
	                               int height,
	                               int resolution) {
		// Confirm that character strings can be encoded.
		if (code.length > 128 || code.length == 0) {
			// Empty input or more than 128 bytes is rejected before the character set is checked.
			return false;
		}

		// Confirm the composition of a code.
		String characterSet = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_abcdefghijklmnopqrstuvwxyz{|}~\uC280\uC281\uC282\uC285\uC287\uC28B";
		// The set is the printable characters listed in the string plus six extra characters given
		// as escapes.
		if (!checkCompositionOfCode(code, characterSet)) {
			return false;
		}

		return true;
	}

	@Override
	public void drawHRIText(Canvas canvas,
	                        String text,
	                        float textSize, // (Unit:Pixel)
	                        float barcodeAreaWidth, // (Unit:Pixel)
	                        float quietZoneWidth) { // (Unit:Pixel)
		// Remove the last character (check digit) from the string.
		text = text.substring(0, text.length() - 1);
		super.drawHRIText(canvas, text, textSize, barcodeAreaWidth, quietZoneWidth);
	}

	public byte[] fillCheckDigit(byte[] data, boolean checkDigit) {
		// Get check digit
		byte checkData = nativeGetCheckDigitCode128(data);

		// Expand an array
		byte[] array = Arrays.copyOf(data, data.length + 1);
		// The check byte is appended whether or not checkDigit is set.
		array[array.length - 1] = checkData;

		return array;
	}

	@Override
	public byte[] getBarcodeData(byte[] code, int codeType, int ratioType, boolean checkDigit) {
		// Small width uses 1 dot up to 180 dpi and 2 dots above that; Standard and Large always
		// use 4. setParameters assigns both fields before this call.
		int dot = 1;
		if (mBarcodeWidth == 0) {
			// Small
			if (mResolution <= 180) {
				dot = 1;
			} else {
				dot = 2;
			}
		} else {
			// Standard, Large
			dot = 4;
		}

		LWPrintLogger.d("BarcodeGeneratorCODE128.getBarcodeData", "mBarcodeWidth=" + mBarcodeWidth + ", mResolution=" + mResolution + ", dot=" + dot);

		// codeType and checkDigit are not passed on; the native CODE128 encoder takes only the
		// code, the ratio index and the dot count.
		return nativeGetBarcodeDataCode128(code, ratioType, dot);
	}

	public byte getCheckDigit(byte[] data, int codeType) {
		return nativeGetCheckDigitCode128(data);
	}

	private native byte nativeGetCheckDigitCode128(byte[] data);
	private native byte[] nativeGetBarcodeDataCode128(byte[] code, int ratioType, int dot);

}
