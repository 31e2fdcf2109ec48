/*
 * Abstract base for one laid-out print object on tape. The constructor reads device settings from
 * the parameter map and layout options from the attribute map, fills in defaults and converts
 * width and height into device dots. A caller then sets bounds and a data provider, and calls
 * setPage, which asks the subclass for its determined size. drawContent later strokes the frame
 * inside those bounds, and getContentBounds shrinks or grows them by the border allowance. Content
 * for the current page is fetched from the provider by content ID, while the nested SizeF, Consts
 * and enums supply the value types and map keys the subclasses share.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintDataProvider;
import com.epson.lwprint.sdk.LWPrintProductInformation;

import java.util.Map;

public abstract class ObjectData {
	/**
	 * Set only through setPage; it selects which page's content the provider returns.
	 */
	private int 	 mCurrentPage;
	/**
	 * Null until setBounds runs; drawContent, getBounds and getContentBounds all dereference it,
	 * so bounds must be set before any of them is called.
	 */
	private RectF	 mBounds;
	private float	 mMaxX;
	private boolean	 mShowFrame = true;
	/**
	 * Requested size in device dots plus rotation in degrees, fixed by the constructor; subclasses
	 * start their sizing from a copy of it.
	 */
	public  SizeF	 mContentSize;
	/**
	 * Null until setPage calls determineContentSize, so getDeterminedContentSize throws if no page
	 * has been set yet.
	 */
	private SizeF	 mDeterminedSize;
	private Content	 mContent;
	public int	 mTapeWidth;
	public int	 mTapeKind;

	private String	 mContentID;
	private int		 mModelNumber;
	private boolean	 mIsDatacomFlg;
	private FrameSizeMode mFrameSizeMode;
	private int		 mResolution;

	private BorderType mBorderType;
	private LineStyle  mLineStyle;
	public  LineThickness mLineThickness;
	/**
	 * Expand when there is no border, otherwise Normal; setParentDrawAreaType can only move it
	 * away from Expand.
	 */
	public  DrawAreaType drawAreaType;
	public  boolean    isSingleContent;

	private LWPrintDataProvider mDataProvider;

	/**
	 * The five device values in parameter are unboxed directly, so each key must be present or a
	 * NullPointerException follows; attribute entries are optional and fall back to defaults. The
	 * size mode is settled before the sizes because calcDeviceUnit depends on it.
	 */
	public ObjectData(Map<String, Object> attribute, Map<String, Object> parameter) {
		mResolution = (Integer)parameter.get(Consts.ObjectParameterResolution);
		mTapeWidth = (Integer)parameter.get(Consts.ObjectParameterTapeWidth);
		mTapeKind = (Integer)parameter.get(Consts.ObjectParameterTapeKind);
		mModelNumber = (Integer)parameter.get(Consts.ObjectParameterModelNumber);
		mIsDatacomFlg = (Boolean)parameter.get(Consts.ObjectParameterDatacomFlg);

		Boolean showFrame = (Boolean)attribute.get(Consts.ObjectParameterShowFrame);
		if (showFrame != null) {
			mShowFrame = showFrame;
		}

		mContentID = (String)attribute.get(Consts.ContentID);

		// A size mode in parameter overrides the one named in attribute; with neither, millimetres
		// are assumed.
		FrameSizeMode sizeMode = (FrameSizeMode)parameter.get(Consts.ObjectParameterSizeMode);
		if (sizeMode == null) {
			sizeMode = Utils.getEnumValue(FrameSizeMode.class, (String)attribute.get(Consts.FrameSizeMode));
			if (sizeMode == null) {
				sizeMode = FrameSizeMode.MM;
			}
		}
		mFrameSizeMode = sizeMode;

		mBorderType = Utils.getEnumValue(BorderType.class, (String)attribute.get(Consts.BorderType));
		if (mBorderType == null) {
			mBorderType = BorderType.None;
		}
		drawAreaType = (mBorderType == BorderType.None) ? DrawAreaType.Expand : DrawAreaType.Normal;
		isSingleContent = false;
		
		mLineStyle = Utils.getEnumValue(LineStyle.class, (String)attribute.get(Consts.LineStyle));
		if (mLineStyle == null) {
			mLineStyle = LineStyle.Solid;
		}
		mLineThickness = Utils.getEnumValue(LineThickness.class, (String)attribute.get(Consts.LineThickness));
		if (mLineThickness == null) {
			mLineThickness = LineThickness.Standard;
		}

		mContentSize = new SizeF();

		Float width = (Float)attribute.get(Consts.ContentWidth);
		// A missing base becomes 0, which makes any percentage width resolve to 0 in
		// calcDeviceUnit; with no width attribute the base itself is used as the width.
		float base  = (Float)parameter.get(Consts.ObjectParameterBaseWidth) == null ? 0.0f : (Float)parameter.get(Consts.ObjectParameterBaseWidth);
		if (width == null) {
			mContentSize.width  = base;

		} else {
			mContentSize.width = calcDeviceUnit(width, base);
		}

		Float height = (Float)attribute.get(Consts.ContentHeight);
		base  = (Float)parameter.get(Consts.ObjectParameterBaseHeight) == null ? 0.0f : (Float)parameter.get(Consts.ObjectParameterBaseHeight);
		if (height == null) {
			mContentSize.height = base;

		} else {
			mContentSize.height = calcDeviceUnit(height, base);
		}

		String rotate = (String)attribute.get(Consts.ContentRotate);
		Float degree = (Float)attribute.get(Consts.ContentRotateDegreeValue);
		// intValue truncates, so 45.9 becomes 45.
		int   degreeValue = degree != null ? degree.intValue() : 0;
		mContent = Utils.getEnumValue(Content.class, rotate);
		if (mContent == null) {
			mContent = Content.Rotate0;
		}
		switch (mContent) {
			case Rotate90:
				mContentSize.degree = 90;
				break;
			case Rotate180:
				mContentSize.degree = 180;
				break;
			case Rotate270:
				mContentSize.degree = 270;
				break;
			// An out-of-range value such as 360 or -10 skips the break and falls into default,
			// giving 0; a valid value such as 45 is kept.
			case RotateDegree:
				if (degreeValue >= 0 && degreeValue < 360) {
					mContentSize.degree = degreeValue;
					break;
				}
			default:
				mContentSize.degree = 0;
				break;
		}
	}

	/**
	 * Converts one dimension to device dots according to mFrameSizeMode, with mResolution taken as
	 * dots per inch. At 360, 10 mm gives 10 / 25.4 * 360 ≈ 141.7 and 0.5 inch gives 180. In
	 * Percent mode base is the reference length: 50 with base 200 gives 100, a value of 0 gives
	 * the full base 200, and a zero base gives 0 whatever the value.
	 */
	private final float calcDeviceUnit(float value, float base) {
		float result = value;

		if (mFrameSizeMode == FrameSizeMode.MM) {
			// millimetres to inches, then to device dots
			result = value / 25.4f * mResolution;

		} else if (mFrameSizeMode == FrameSizeMode.Inch) {
			result = value * mResolution;

		} else if (mFrameSizeMode == FrameSizeMode.Percent) {
			if (base==0.0) {
				result = 0.0f;

			} else if (value==0.0f) {
				result = base;

			} else {
				result = value * (base / 100.0f);
			}

		}

		return result;

	}

	public abstract SizeF determineContentSize();

	/**
	 * Strokes only the frame; subclasses call this first and then draw their content. Nothing is
	 * drawn when the frame is hidden, for the None and Round border types, or when the bounds have
	 * zero width or height. Each case draws its fixed sides directly and leaves one side in
	 * start/end coordinates for the shared drawLine at the end.
	 */
	public void drawContent(Canvas canvas) {
		if (!mShowFrame) {
			return;
		}
		if (mBorderType == BorderType.None || mBorderType == BorderType.Round) {
			return;
		}

		RectF bounds = mBounds;
		if (bounds.width() == 0 || bounds.height() == 0) {
			return;
		}

		// The stroke follows the object's own thickness, whereas the inset in getBorderArea always
		// uses Bold.
		float stroke = getBorderWidth(mLineThickness, mTapeWidth);
		Paint paint1 = new Paint();
		paint1.setStrokeWidth(stroke);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setStrokeCap(Paint.Cap.SQUARE);
		Paint paint2 = new Paint();
		paint2.setStrokeWidth(stroke);
		paint2.setColor(Color.WHITE);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setStrokeCap(Paint.Cap.SQUARE);

		float startX;
		float startY;
		float endX;
		float endY;
		switch (mBorderType) {
			// Square draws both verticals here, then runs on into TopBottom for the top edge and
			// leaves the bottom edge to the final drawLine, giving all four sides.
			case Square: {
				canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint1);
				canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint1);
				// Fall through...
			}
			case TopBottom: {
				canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint1);
				startX = bounds.left;
				startY = bounds.bottom;
				endX = bounds.right;
				endY = bounds.bottom;
				break;
			}
			// Left edge here; the right edge comes from the final drawLine.
			case LeftRight: {
				canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint1);
				startX = bounds.right;
				startY = bounds.top;
				endX = bounds.right;
				endY = bounds.bottom;
				break;
			}
			case Top: {
				startX = bounds.left;
				startY = bounds.top;
				endX = bounds.right;
				endY = bounds.top;
				break;
			}
			case Bottom: {
				startX = bounds.left;
				startY = bounds.bottom;
				endX = bounds.right;
				endY = bounds.bottom;
				break;
			}
			case Left: {
				startX = bounds.left;
				startY = bounds.top;
				endX = bounds.left;
				endY = bounds.bottom;
				break;
			}
			case Right: {
				startX = bounds.right;
				startY = bounds.top;
				endX = bounds.right;
				endY = bounds.bottom;
				break;
			}
			default: {
				return;
			}
		}

		canvas.drawLine(startX, startY, endX, endY, paint1);
	}

	public final Bitmap getBitmapContent() {
		if (mDataProvider != null) {
			return mDataProvider.getBitmapContentData(getContentID(), getPage());
		} else {
			return null;
		}
	}

	/**
	 * Returns how far content bounds are inset from the frame. It is always sized for a Bold line,
	 * so the allowance is the same for every thickness. Expand uses half the stroke, negated for
	 * single content so that getContentBounds grows outward, and Normal uses the full stroke. With
	 * a Bold stroke of 14, Normal gives 14, Expand gives 7 and Expand with single content gives
	 * -7.
	 */
	public float getBorderArea(int tapeWidth) {
		
		float stroke = getBorderWidth(LineThickness.Bold, tapeWidth);
		if (drawAreaType==DrawAreaType.Expand) {
			return isSingleContent ? -stroke/2 : stroke/2;
		}
		return stroke;
	}

	public final BorderType getBorderType() {
		return mBorderType;
	}

	/**
	 * Tape kinds 210 to 215 get no border at all. Otherwise the base width is the printable size
	 * divided by 27, never below 2, which is then scaled by thickness and rounded to whole dots.
	 * With a printable size of 270 the base is 10: Thin gives 10 / 1.414 ≈ 7.07, rounded to 7;
	 * Standard gives 10; Bold gives 14.14, rounded to 14.
	 */
	public final float getBorderWidth(LineThickness thick, int tapeWidth) {
		int tapeKind = getTapeKind();
		if (tapeKind >= 210 && tapeKind <= 215) {
			return 0;
		}

		float printableSize = LWPrintProductInformation.getPrintableSize(tapeWidth, mResolution, mModelNumber);
		float barWidth = Math.max(printableSize / 27.0f, 2.0f);

		switch (thick) {
			case Thin:
				barWidth = barWidth / 1.4142135f;    // ルート2で割る
				barWidth = (float) Math.round(barWidth);
				break;
			case Bold:
				// Bold has no break, so it reaches the rounding under Standard.
				barWidth = barWidth * 1.4142135f;    // ルート2で掛ける
				// Fall through...
			case Standard:
				barWidth = (float) Math.round(barWidth);
				break;
		}

		return barWidth;
	}

	/**
	 * Returns a copy, so callers may inset or move it without altering the stored bounds.
	 */
	public final RectF getBounds() {
		return new RectF(mBounds);
	}

	/**
	 * Insets a copy of the bounds by the border allowance on every side, capped at the bounds'
	 * width and height. A negative allowance, as with Expand and single content, enlarges the rect
	 * instead. A 100 × 40 rect with an allowance of 14 becomes 72 × 12.
	 */
	public RectF getContentBounds() {
		RectF bounds = getBounds();
		float argDelta = getBorderArea(getTapeWidth());
		
		float fdeltaW = Math.min(argDelta, bounds.width());	
		float fdeltaH = Math.min(argDelta, bounds.height());	
		bounds.inset(fdeltaW, fdeltaH);
		
		return bounds;
	}

	public final String getContentID() {
		return mContentID;
	}

	public final Content getContentRotate() {
		return mContent;
	}

	public final SizeF getContentSize() {
		return new SizeF(mContentSize);
	}

	public final boolean getDatacomFlg() {
		return mIsDatacomFlg;
	}

	/**
	 * Throws if setPage has not run, because the copy constructor reads from a null size.
	 */
	public final SizeF getDeterminedContentSize() {
		return new SizeF(mDeterminedSize);
	}

	public final FrameSizeMode getFrameSizeMode() {
		return mFrameSizeMode;
	}

	public final LineStyle getLineStyle() {
		return mLineStyle;
	}

	public final LineThickness getLineThickness() {
		return mLineThickness;
	}

	public final float getMaxTapeLength() {
		float maxLength = 0;
		// With the resolution in dots per inch, 39.37008 inches is one metre, so the result is a
		// metre of tape in dots.
		maxLength = getResolution() * 39.37008f;
		return maxLength;

	}

	public float getMaxX() {
		return mMaxX;
	}

	public final float getMinTapeLength() {
		float minLength = 0;
		// In the same units, 0.39370078 inches is one centimetre.
		minLength = getResolution() * 0.39370078f;
		return minLength;

	}

	public final int getModelNumber() {
		return mModelNumber;
	}

	public final int getPage() {
		return mCurrentPage;
	}

	public final int getResolution() {
		return mResolution;
	}

	/**
	 * Returns null without a provider; otherwise the provider is asked for this object's content
	 * ID on the current page, so the page should be set first.
	 */
	public final String getStringContent() {
		if (mDataProvider != null) {
			return mDataProvider.getStringContentData(getContentID(), getPage());
		} else {
			return null;
		}
	}

	public final int getTapeKind() {
		return mTapeKind;
	}

	public final int getTapeWidth() {
		return mTapeWidth;
	}

	/**
	 * Stores a copy so later changes to the caller's rect do not move this object.
	 */
	public void setBounds(RectF bounds) {
		mBounds = new RectF(bounds);
	}

	public final void setDataProvider(LWPrintDataProvider dataProvider) {
		mDataProvider = dataProvider;
	}

	public void setPage(int page) {
		// The page must be stored before determineContentSize runs, because subclasses read the
		// current page's content while sizing.
		mCurrentPage = page;

		mDeterminedSize = determineContentSize();
	}
	
	public void setParentDrawAreaType(DrawAreaType areaType) {
		// Only an Expand area adopts the parent's type; once the value is Normal, this method
		// never changes it.
		if (areaType!=drawAreaType && drawAreaType!=DrawAreaType.Normal) {
			drawAreaType = areaType;
		}
	}

	public final boolean shouldShowFrame() {
		return mShowFrame;
	}

	/**
	 * Inner, non-static class, so every instance needs an enclosing ObjectData; the getters use
	 * the copy constructor to hand out independent copies.
	 */
	public class SizeF {
		// Constructor
		public SizeF() {
			this.width = 0;
			this.height = 0;
			this.degree = 0;
		}

		public SizeF(SizeF data) {
			this.width = data.width;
			this.height = data.height;
			this.degree = data.degree;
		}

		public float width;
		public float height;
		public int degree;
	}

	/**
	 * Map keys: the ObjectParameter names are looked up in the parameter map and the LW-prefixed
	 * names in the attribute map.
	 */
	public final class Consts {
		public static final String ObjectParameterResolution = "ObjectParameterResolution";
		public static final String ObjectParameterTapeWidth = "ObjectParameterTapeWidth";
		public static final String ObjectParameterTapeKind = "ObjectParameterTapeKind";
		public static final String ObjectParameterModelNumber = "ObjectParameterModelNumber";
		public static final String ObjectParameterDatacomFlg = "ObjectParameterDatacomFlg";

		public static final String ObjectParameterSizeMode = "ObjectParameterSizeMode";
		public static final String ObjectParameterMaxX = "ObjectParameterMaxX";
		public static final String ObjectParameterShowFrame = "ObjectParameterShowFrame";
		public static final String ObjectParameterBaseWidth = "ObjectParameterBaseWidth";
		public static final String ObjectParameterBaseHeight = "ObjectParameterBaseHeight";
		public static final String ObjectParameterTapeLengthAuto = "ObjectParameterTapeLengthAuto";

		public static final String ContentID = "LWContentID";
		public static final String ContentWidth = "LWContentWidth";
		public static final String ContentHeight = "LWContentHeight";
		public static final String ContentRotate = "LWContentRotate";
		public static final String ContentRotateDegreeValue = "LWContentRotateDegreeValue";
		public static final String BorderType = "LWBorderType";
		public static final String FrameSizeMode = "LWFrameSizeMode";
		public static final String LineStyle = "LWLineStyle";
		public static final String LineThickness = "LWLineThickness";

		public static final String BarcodeCheckDigit = "LWBarcodeCheckDigit";
		public static final String BarcodeRatio = "LWBarcodeRatio";
		public static final String BarcodeShowText = "LWBarcodeShowText";
		public static final String BarcodeStretch = "LWBarcodeStretch";
		public static final String BarcodeType = "LWBarcodeType";
		public static final String BarcodeWidth = "LWBarcodeWidth";
		public static final String BinarizationMode = "LWBinarizationMode";
		public static final String BinarizationThreshold = "LWBinarizationThreshold";
		public static final String ContentType = "LWContentType";
		public static final String DataMatrixPrefix = "LWDataMatrixPrefix";
		public static final String DataMatrixShape = "LWDataMatrixShape";
		public static final String Font = "LWFont";
		public static final String FontBold = "LWFontBold";
		public static final String FontItalic = "LWFontItalic";
		public static final String FontPointValue = "LWFontPointValue";
		public static final String FontSize = "LWFontSize";
		public static final String Frames = "LWFrames";
		public static final String ImageAlignment = "LWImageAlignment";
		public static final String LayoutDirection = "LWLayoutDirection";
		public static final String LengthInch = "LWLengthInch";
		public static final String LengthMM = "LWLengthMM";
		public static final String LineBreakMode = "LWLineBreakMode";
		public static final String Margins = "LWMargins";
		public static final String MarginsValue = "LWMarginsValue";
		public static final String QRCodeSize = "LWQRCodeSize";
		public static final String QRCodeSizeLarge = "LWQRCodeSizeLarge";
		public static final String QRCodeSizeStandard = "LWQRCodeSizeStandard";
		public static final String QRCorrectQualityType = "LWQRCorrectQualityType";
		public static final String QREncodeType = "LWQREncodeType";
		public static final String TapeLengthAuto = "LWTapeLengthAuto";
		public static final String TextAlignment = "LWTextAlignment";
		public static final String TypeFace = "LWTypeFace";

		private Consts() {
		}
	}

	public enum LineBreakMode {
		Clip,
		Stretch,
		Reduction,
		Paragraph
	}

	public enum TextAlignment {
		Left,
		Center,
		Right
	}

	public enum FontSize {
		Large,
		Medium,
		Small,
		Point
	}

	public enum TypeFace {
		DEFAULT,
		DEFAULTBOLD,
		MONOSPACE,
		SANSSERIF,
		SERIF
	}

	public enum ImageAlignment {
		Left,
		Center,
		Right
	}

	public enum BinarizationMode {
		Threshold,
		Dither,
		Halftone
	}

	public enum DataMatrixPrefix {
		None,
		FNC1,
		ReaderProgramming,
		Macro05,
		Macro06
	}

	public enum BarcodeType {
		JAN13,
		JAN8,
		EAN13,
		EAN8,
		NW7,
		ITF,
		UPCA,
		UPCE,
		CODE39,
		CODE128
	}

	public enum DataMatrixShape {
		Square,
		Rectangle
	}

	public enum BarcodeWidth {
		Small,
		Standard,
		Large
	}

	public enum BarcodeRatio {
		Small,
		Medium,
		Large
	}

	public enum QRCorrectQualityType {
		Low,
		Middle,
		Quality,
		High
	}

	public enum QREncodeType {
		ShiftJIS,
		Windows1252,
		UTF8
	}

	public enum DrawAreaType {
		Normal,
		Expand
	}

	public enum ContentType {
		Base,
		Frame,
		String,
		VerticalString,
		Image,
		QRCode,
		Barcode,
		DataMatrix
	}

	public enum Margins {
		Standard,
		Minimum,
		Large,
		NumberMM,
		NumberInch
	}

	public enum LayoutDirection {
		Horizontal,
		Vertical
	}

	public enum FrameSizeMode {
		MM,
		Inch,
		Percent
	}

	public enum BorderType {
		None,
		Square,
		Round,
		LeftRight,
		TopBottom,
		Top,
		Bottom,
		Left,
		Right
	}

	public enum LineStyle {
		Solid,
		Dotted
	}

	public enum LineThickness {
		Bold,
		Standard,
		Thin
	}

	/**
	 * RotateDegree takes its angle from ContentRotateDegreeValue, while the other constants fix
	 * the angle in the constructor.
	 */
	public enum Content {
		Rotate0,
		Rotate90,
		Rotate180,
		Rotate270,
		RotateDegree
	}
}
