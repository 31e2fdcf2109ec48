/*
 * Barcode print object: after the base class has read the shared settings, the constructor reads
 * the barcode options from the attribute map. Both sizing and drawing render a bitmap through
 * LWPrintBarcode from the current page's string content. Sizing widens the content only in stretch
 * mode, and drawing adds the frame through the base class before drawing the centred bitmap
 * clipped to the content area.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBarcode;

import text.Centering;

import java.util.Map;

public class ObjectDataBarcode extends ObjectData {
	private BarcodeType  mBarcodeType;
	private BarcodeWidth mBarcodeWidth;
	private BarcodeRatio mBarcodeRatio;
	private boolean      mShowText;
	private boolean      mCheckDigit;
	private boolean      mStretch;

	public ObjectDataBarcode(Map<String, Object> attribute, Map<String, Object> parameter) {
		super(attribute, parameter);

		mBarcodeType  = BarcodeType.JAN13;
		mBarcodeWidth = BarcodeWidth.Standard;
		mBarcodeRatio = BarcodeRatio.Medium;
		mShowText   = false;
		mCheckDigit = false;
		mStretch    = false;

		// Null maps to JAN13, and the EAN types are folded into their JAN equivalents, so the EAN
		// constants never reach the encoder.
		mBarcodeType = Utils.getEnumValue(BarcodeType.class, (String)attribute.get(Consts.BarcodeType));
		if (mBarcodeType == null || mBarcodeType == BarcodeType.EAN13) {
			mBarcodeType = BarcodeType.JAN13;		// EAN13 is handled as JAN13
		}
		else if (mBarcodeType == BarcodeType.EAN8) {
			mBarcodeType = BarcodeType.JAN8;		// EAN8 is handled as JAN8
		}
		mBarcodeWidth = Utils.getEnumValue(BarcodeWidth.class, (String)attribute.get(Consts.BarcodeWidth));
		if (mBarcodeWidth == null) {
			mBarcodeWidth = BarcodeWidth.Standard;
		}
		mBarcodeRatio = Utils.getEnumValue(BarcodeRatio.class, (String)attribute.get(Consts.BarcodeRatio));
		if (mBarcodeRatio == null) {
			mBarcodeRatio = BarcodeRatio.Medium;
		}
		Boolean showText = (Boolean)attribute.get(Consts.BarcodeShowText);
		if (showText != null) {
			mShowText = showText;
		}

		Boolean checkDigit = (Boolean)attribute.get(Consts.BarcodeCheckDigit);
		if (checkDigit != null) {
			mCheckDigit = checkDigit;
		}

		Boolean stretch = (Boolean)attribute.get(Consts.BarcodeStretch);
		if (stretch != null) {
			mStretch = stretch;
		}
	}

	@Override
	public SizeF determineContentSize() {
		SizeF barcodeSize = getContentSize();
		if (mStretch) {
			String string = getStringContent();
			if (string != null) {
				// The names are passed to valueOf, so each constant must exist under the same name
				// in the LWPrintBarcode enums or an IllegalArgumentException is thrown.
				Bitmap bmpBarcode = LWPrintBarcode.makeCode(
						string.getBytes(),
						LWPrintBarcode.Type.valueOf(mBarcodeType.name()),
						LWPrintBarcode.Width.valueOf(mBarcodeWidth.name()),
						LWPrintBarcode.Ratio.valueOf(mBarcodeRatio.name()),
						mShowText, mCheckDigit, (int)(barcodeSize.height+0.5f), getResolution());
				barcodeSize.width = bmpBarcode!=null ? (bmpBarcode.getWidth() * 1.1f) : 0.0f;
			}
		}

		return barcodeSize;
	}

	@Override
	public void drawContent(Canvas canvas) {
		super.drawContent(canvas);

		canvas.save();

		RectF bounds=getBounds();
		RectF area = getContentBounds();
		canvas.clipRect(area);
		

		// Margins come from the full bounds height: with a height of 100, the area loses 5 dots on
		// the left and right and 10 at the top and bottom, and the barcode is rendered at the
		// remaining height.
		area.inset(bounds.height() * 0.05f, bounds.height() * 0.1f);

		String string = getStringContent();
		if (string != null) {
			Bitmap bmpBarcode = LWPrintBarcode.makeCode(
					string.getBytes(),
					LWPrintBarcode.Type.valueOf(mBarcodeType.name()),
					LWPrintBarcode.Width.valueOf(mBarcodeWidth.name()),
					LWPrintBarcode.Ratio.valueOf(mBarcodeRatio.name()),
					mShowText, mCheckDigit, (int)(area.height()+0.5f), getResolution());
			if (bmpBarcode!=null) {
				Rect rect = new Rect(0, 0, bmpBarcode.getWidth(), bmpBarcode.getHeight());

				// Position is centred against the whole bounds rather than the inset area, and the
				// bitmap is drawn at its own pixel size; anything outside the content area is cut
				// off by the clip.
				float barcodeXDrawX = Centering.center(bounds.width(), (float) bmpBarcode.getWidth(), 2.0f, bounds.left);
				float barcodeYDrawY = Centering.center(bounds.height(), (float) bmpBarcode.getHeight(), 2.0f, bounds.top);

				RectF rectF = new RectF(barcodeXDrawX, barcodeYDrawY, bmpBarcode.getWidth()+barcodeXDrawX, bmpBarcode.getHeight()+barcodeYDrawY);
				Paint paint = new Paint();
				canvas.drawBitmap(bmpBarcode, rect, rectF, paint);
			}
		}

		canvas.restore();
	}
}
