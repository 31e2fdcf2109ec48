/*
 * Draws the object's bitmap content as a black-and-white image inside its content bounds. The
 * constructor reads a binarization mode, a threshold used only in Threshold mode, and a horizontal
 * alignment, and keeps the field defaults when a key is absent. drawContent insets the area by a
 * margin and fits the source into it with its aspect ratio kept. LWPrintBitmapBinarizer then
 * converts the source at that pixel size, and the result is placed vertically centred with the
 * chosen alignment. It is rotated about its own centre when the content size carries an angle, and
 * the closing restore undoes the clip and the rotation.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBitmapBinarizer;

import java.util.Map;

public class ObjectDataImage extends ObjectData {
    private BinarizationMode mBinarizationMode = BinarizationMode.Threshold;
    private ImageAlignment mAlignment = ImageAlignment.Left;
    /**
     * Default cutoff; a configured value is truncated by intValue, so 127.9 becomes 127.
     */
    private int mThreshold = 128;
    public ObjectDataImage(Map<String, Object> map, Map<String, Object> encodeObject) {
        super(map, encodeObject);
        String modeString = (String) map.get("LWBinarizationMode");
        if (modeString != null) {
            mBinarizationMode = Utils.getEnumValue(BinarizationMode.class, modeString);
        }

        if (mBinarizationMode == BinarizationMode.Threshold) {
            // The value must be stored as a Float; any other boxed type would fail this cast.
            Float threshold = (Float) map.get("LWBinarizationThreshold");
            if (threshold != null) {
                this.mThreshold = threshold.intValue();
            }
        }
        String align = (String) map.get("LWImageAlignment");
        if (align != null) {
            mAlignment = Utils.getEnumValue(ImageAlignment.class, align);
        }
    }

    @Override
    public SizeF determineContentSize() {
        return getContentSize();
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        canvas.save();

        RectF contentRect = this.getContentBounds();
        canvas.clipRect(contentRect);

        // Default margin is 5% of the full bounds height, e.g. 2 for an object 40 high, applied on
        // every side.
        float margin = this.getBounds().height() * 0.05f;
        if(this.getDatacomFlg()){
            LineThickness thickness = LineThickness.Standard;
            float lw = this.getBorderWidth(thickness, this.getTapeWidth());
            // With the datacom flag set, the margin becomes half the Standard border width for
            // this tape width.
            margin = lw / 2.0f;
        }

        // tapeKind が 210〜215 以外の場合だけ余白を取る
        int tapeKind = getTapeKind();
        if(tapeKind < 210 || tapeKind > 215) {
            // inset shrinks each side, e.g. a 100x40 area with margin 2 becomes 96x36.
            contentRect.inset(margin, margin);
        }

        Bitmap bitmap = this.getBitmapContent();
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            RectF srcRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // CENTER keeps the aspect ratio: a 200x100 source into 96x36 scales by min(0.48, 0.36)
            // = 0.36, and mapRect turns srcRect into the fitted 72x36.
            matrix.setRectToRect(srcRect, contentRect, Matrix.ScaleToFit.CENTER);
            matrix.mapRect(srcRect);

            // Adding 0.5 before truncating rounds these non-negative sizes to the nearest pixel,
            // giving the binarizer's target size.
            int pxWidth = (int) (srcRect.width() + 0.5f);
            int pxHeight = (int) (srcRect.height() + 0.5f);

            Bitmap binarizedBitmap = null;
            switch (mBinarizationMode) {
                case Threshold:
                    binarizedBitmap = LWPrintBitmapBinarizer.convertByThreshold(bitmap, pxWidth, pxHeight, Color.BLACK, mThreshold);
                    break;
                case Dither:
                    binarizedBitmap = LWPrintBitmapBinarizer.convertByDither(bitmap, pxWidth, pxHeight, Color.BLACK);
                    break;
                case Halftone:
                    binarizedBitmap = LWPrintBitmapBinarizer.convertByScreen(bitmap, pxWidth, pxHeight, Color.BLACK);
                    break;
                default:
                    break;
            }

            if (binarizedBitmap != null) {
                RectF drawRect = new RectF();
                drawRect.left = contentRect.left;
                // Placement starts left-aligned and vertically centred; the alignment switch below
                // only shifts it horizontally.
                drawRect.top = contentRect.top + (contentRect.height() - binarizedBitmap.getHeight()) / 2;
                drawRect.right = drawRect.left + binarizedBitmap.getWidth();
                drawRect.bottom = drawRect.top + binarizedBitmap.getHeight();

                switch (mAlignment) {
                    case Left:
                        break;
                    case Center:
                        // With the example sizes, (96 - 72) / 2 moves the image right by 12; Right
                        // moves it by the full 24.
                        drawRect.offset((contentRect.width() - binarizedBitmap.getWidth()) / 2, 0f);
                        break;
                    case Right:
                        drawRect.offset(contentRect.width() -  binarizedBitmap.getWidth(), 0f);
                        break;
                }

                Rect sourceRect = new Rect(0, 0, binarizedBitmap.getWidth(), binarizedBitmap.getHeight());
                Paint paint = new Paint();

                // 既に2値化しているので、antiAliasingしない。
                paint.setAntiAlias(false);

                SizeF size = this.determineContentSize();
                float degrees = size.degree;
                // Any nonzero angle rotates here, not only multiples of 90.
                if(degrees != 0.0f) {
                    float pivotPointX = (drawRect.right + drawRect.left)/2;
                    float pivotPointY = (drawRect.top + drawRect.bottom)/2;

                    canvas.rotate(degrees, pivotPointX, pivotPointY);
                }
                canvas.drawBitmap(binarizedBitmap, sourceRect, drawRect, paint);
            }
        }

        canvas.restore();
    }
}
