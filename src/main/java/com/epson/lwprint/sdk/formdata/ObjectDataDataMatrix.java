/*
 * Renders a Data Matrix symbol from the object's string content into its content bounds on the
 * canvas. The constructor reads the shape and prefix settings, falling back to Square and None.
 * drawContent later passes their constant names to LWPrintDataMatrix, so each constant must have a
 * same-named SDK constant. The generated bitmap is only ever enlarged, is centred in the content
 * rectangle and is turned about its own centre for multiples of 90 degrees. All of this happens
 * inside a save/restore pair, so the clip and the rotation don't reach later objects.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintDataMatrix;
import com.epson.lwprint.sdk.LWPrintLogger;

import java.util.Map;

public class ObjectDataDataMatrix extends ObjectData {
    private DataMatrixShape mShape;
    private DataMatrixPrefix mPrefix;

    public ObjectDataDataMatrix(Map<String, Object> map, Map<String, Object> encodeObject) {
        super(map, encodeObject);
        mShape = Utils.getEnumValue(DataMatrixShape.class, (String) map.get("LWDataMatrixShape"));
        // A null lookup result, such as for an absent key, falls back to Square here and to None
        // for the prefix below.
        if (mShape == null) {
            mShape = DataMatrixShape.Square;
        }
        mPrefix = Utils.getEnumValue(DataMatrixPrefix.class, (String) map.get("LWDataMatrixPrefix"));
        if (mPrefix == null) {
            mPrefix = DataMatrixPrefix.None;
        }
    }

    @Override
    public SizeF determineContentSize() {
        return this.getContentSize();
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        // Pairs with the restore at the end, which undoes both the clip and any rotation applied
        // below.
        canvas.save();

        RectF contentRect = this.getContentBounds();
        canvas.clipRect(contentRect);

        String stringContent = this.getStringContent();
        if (stringContent != null) {
            // Shape and prefix are mapped by name through valueOf, which throws
            // IllegalArgumentException if no SDK constant matches. getBytes() with no argument
            // uses the platform default charset.
            Bitmap bitmap = LWPrintDataMatrix.makeCode(stringContent.getBytes(), LWPrintDataMatrix.ShapeType.valueOf(mShape.name()), LWPrintDataMatrix.PrefixType.valueOf(mPrefix.name()), 1);
            if (bitmap != null) {
                LWPrintLogger.d("<DataMatrix> Bitmap.width:" + bitmap.getWidth() + " Bitmap.height:" + bitmap.getHeight());

                SizeF size = determineContentSize();
                float printableAreaWidth, printableAreaHeight;

                printableAreaHeight = contentRect.height();
                printableAreaWidth = contentRect.width();
                // 90˚ or 270˚ の場合、高さと幅が反対になるので入れ替える
                if (size.degree == 90 || size.degree == 270) {
                    float tmpWidth = printableAreaWidth;
                    printableAreaWidth = printableAreaHeight;
                    printableAreaHeight = tmpWidth;
                }
                // 取得データが印刷領域より小さい場合だけ拡大し、縦横の小さい方の倍率を使う
                float scaleHeight = bitmap.getHeight() < (int) printableAreaHeight ? printableAreaHeight / bitmap.getHeight() : 1.0F;
                float scaleWidth = bitmap.getWidth() < (int) printableAreaWidth ? printableAreaWidth / bitmap.getWidth() : 1.0F;
                float scale = Math.min(scaleHeight, scaleWidth);
                LWPrintLogger.d("<DataMatrix> contentRect.top:" + contentRect.top + " contentRect.bottom:" + contentRect.bottom + " getBorderArea:" + this.getBorderArea(this.getTapeWidth()));
                LWPrintLogger.d("<DataMatrix> scale:" + scale + " printableAreaHeight:" + printableAreaHeight);

                // Filtering is off so module edges stay hard rather than blended. The (int) casts
                // truncate, so fractional scales can lose up to one pixel. The original bitmap is
                // recycled right after and must not be touched again.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
                bitmap.recycle();

                int width = scaledBitmap.getWidth();
                int height = scaledBitmap.getHeight();
                LWPrintLogger.d("<DataMatrix> scaledBitmap.width:" + width + " scaledBitmap.height:" + height);

                Rect sourceRect = new Rect(0, 0, width, height);

                // Centring uses the unswapped contentRect, because the rotation below turns this
                // rectangle in place about its own centre.
                int left = (int) (contentRect.left + (contentRect.width() - width) / 2);
                int top = (int) (contentRect.top + (contentRect.height() - height) / 2);
                int right = left + width;
                int bottom = top + height;
                RectF destRect = new RectF(left, top, right, bottom);

                Paint paint = new Paint();
                LWPrintLogger.d("<DataMatrix> destRect.left:" + left + " destRect.top:" + top + " destRect.width:" + right + " destRect.height:" + bottom);

                // Only nonzero multiples of 90 rotate; any other angle draws the code unrotated.
                float degrees = size.degree;
                if (degrees != 0.0f && degrees % 90 == 0) {
                    canvas.rotate(degrees, (destRect.right + destRect.left) / 2, (destRect.top + destRect.bottom) / 2);
                }

                canvas.drawBitmap(scaledBitmap, sourceRect, destRect, paint);
            }
        }
        canvas.restore();
    }
}
