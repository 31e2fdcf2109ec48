/*
 * Specialises the generator for JAN8 and JAN13, chosen at construction. Input must be exactly 7 or
 * 12 digits, and a native check digit makes it 8 or 13. The margins and caption follow the JAN
 * layout: the digits are split into two groups under the bars, and JAN13's leading digit sits in
 * the left margin.
 */
package com.epson.lwprint.sdk.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Arrays;

public class BarcodeGeneratorJAN extends BarcodeGenerator {

	public enum JANType {
		JAN8,
		JAN13
	}

	public LWPrintBarcode.Type mType;

	public BarcodeGeneratorJAN(JANType type) {
		// Any value other than JAN13, including null, selects JAN8.
		mType = (type == JANType.JAN13) ? LWPrintBarcode.Type.JAN13 : LWPrintBarcode.Type.JAN8;
	}

	@Override
	public LWPrintBarcode.Type getType() {
		return mType;
	}

	@Override
	public boolean checkParameters(byte[] code,
	                               LWPrintBarcode.Width width,
	                               LWPrintBarcode.Ratio ratio,
	                               boolean showHRI,
	                               boolean checkDigit,
	                               int height,
	                               int resolution) {
		boolean correctData = true;
		// The length must be exactly 7 for JAN8 or 12 for JAN13, counted without the check digit.
		switch (mType) {
		case JAN8:
			if (code.length != 7) {
				correctData = false;
			}
			break;
		case JAN13:
			if (code.length != 12) {
				correctData = false;
			}
			break;
		default:
			break;
		}
		if (!correctData) {
			return false;
		}

		// Confirm the composition of a code.
		String characterSet = "1234567890";
		if (!checkCompositionOfCode(code, characterSet)) {
			return false;
		}

		return true;
	}

	@Override
	public float getLeftMargin(float quietZoneWidth) {
		switch (mType) {
		// JAN8 uses seven quiet-zone widths and JAN13 eleven, instead of the base rule; the right
		// margin follows, since getRightMargin calls this.
		case JAN8:  return quietZoneWidth * 7.0f;
		case JAN13: return quietZoneWidth * 11.0f;
		default:    break;
		}
		return super.getLeftMargin(quietZoneWidth);
	}

	@Override
	public void drawHRIText(Canvas canvas,
	                        String text,
	                        float textSize, // (Unit:Pixel)
	                        float barcodeAreaWidth, // (Unit:Pixel)
	                        float quietZoneWidth) { // (Unit:Pixel)
		float leftMargin = getLeftMargin(quietZoneWidth);

		float hriTextHeight = getActualTextHeight(textSize);
		// Only the lower half of the text height is blanked across the bar area, so in the gaps
		// between digit groups the bars stop half a text height above the bottom, while each group
		// clears its own full-height box.
		RectF rect = new RectF(leftMargin,
		                       mHeight - (hriTextHeight / 2.0f),
		                       leftMargin + barcodeAreaWidth,
		                       mHeight);
		{
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			canvas.drawRect(rect, paint);
		}

		// Draw the first character
		{
			// JAN13's first digit goes in a textSize-wide box just left of the bars; JAN8 draws
			// all its digits under the bars.
			float x = leftMargin - textSize;
			float y = mHeight - getActualTextHeight(textSize);
			rect = new RectF(x, y, x + textSize, mHeight);
			if (mType == LWPrintBarcode.Type.JAN8) {
				// Do nothing
			} else {
				drawTextAtEqualSpaces(canvas, text.substring(0, 1), textSize, rect);
				text = text.substring(1);
			}
		}

		// Splits the remaining digits evenly, at seven quiet-zone widths per digit; e.g. JAN13
		// leaves 12 digits, so two groups of 6 each 42 widths wide, and JAN8 gives two groups of
		// 4.
		int charNum = text.length() / 2;
		float restWidth = (float) charNum * 7.0f * quietZoneWidth;

		// Draw the rest of the first half of characters
		float x = leftMargin + (3.0f * quietZoneWidth);
		float y = mHeight - getActualTextHeight(textSize);
		rect = new RectF(x, y, x + restWidth, mHeight);
		drawTextAtEqualSpaces(canvas, text.substring(0, charNum), textSize, rect);

		// Draw the latter half of characters
		x = rect.right + (5.0f * quietZoneWidth);
		rect = new RectF(x, y, x + restWidth, mHeight);
		drawTextAtEqualSpaces(canvas, text.substring(charNum), textSize, rect);
	}

	public byte[] fillCheckDigit(byte[] data, boolean checkDigit) {
		byte checkData;
		byte[] array;

		switch (mType) {
		case JAN8:
			// Expand an array
			array = Arrays.copyOf(data, 8);
			// A space fills the check position for the native call and is then overwritten by the
			// computed digit.
			array[7] = (byte)0x20;

			// getTypeIndex gives the enum position of JAN8 or JAN13, which is passed as the native
			// type number.
			checkData = getCheckDigit(array, getTypeIndex(mType));
			array[7] = checkData;
			break;
		case JAN13:
			// Expand an array
			array = Arrays.copyOf(data, 13);
			array[12] = (byte)0x20;

			checkData = getCheckDigit(array, getTypeIndex(mType));
			array[12] = checkData;
			break;
		default:
			array = data;
			break;
		}

		return array;
	}

}
