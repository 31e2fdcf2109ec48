/*
 * Renders a QR code for the object's string content, centred in its content bounds. The
 * constructor reads the error-correction quality, the character encoding and a size keyword,
 * defaulting to Middle, UTF8 and LWQRCodeSizeStandard. drawContent encodes the text in the chosen
 * charset and draws nothing if that charset can't represent it. It gives LWPrintQRCode the shorter
 * side of the area and draws the returned bitmap at its own pixel size, rotated for multiples of
 * 90 degrees. getBorderArea supplies a QR-specific border allowance.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.epson.lwprint.sdk.LWPrintQRCode;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ObjectDataQRCode extends ObjectData {
    private QRCorrectQualityType mQualityType;
    private QREncodeType mEncodeType;
    private String mQRCodeSize;

    public ObjectDataQRCode(Map<String, Object> map, Map<String, Object> encodeObject) {
        super(map, encodeObject);

        mQualityType = Utils.getEnumValue(QRCorrectQualityType.class, (String) map.get("LWQRCorrectQualityType"));
        if(mQualityType == null)
            mQualityType = QRCorrectQualityType.Middle;

        mEncodeType = Utils.getEnumValue(QREncodeType.class, (String) map.get("LWQREncodeType"));
        if(mEncodeType == null)
            mEncodeType = QREncodeType.UTF8;

        mQRCodeSize = (String) map.get("LWQRCodeSize");
        if(mQRCodeSize == null)
            mQRCodeSize = "LWQRCodeSizeStandard";
    }

    @Override
    public SizeF determineContentSize() {
        return this.getContentSize();
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        canvas.save();

        RectF contentRect = this.getContentBounds();

        String encoding = null;
        // Maps each encoding constant to the Java charset name that String.getBytes and the String
        // constructor accept.
        switch (mEncodeType) {
            case ShiftJIS :
                encoding = "Shift_JIS";
                break;
            case UTF8 :
                encoding = "UTF-8";
                break;
            case Windows1252 :
                encoding = "Windows-1252";
                break;
        }

        String stringContent = this.getStringContent();
        if (stringContent != null) {
            try {
                byte[] contentData =  stringContent.getBytes(encoding);
                // このバイト列を指定された文字コードでエンコードした文字列と元データが同じかチェック
                if (TextUtils.equals(stringContent, new String(contentData, encoding))) {
                    // Shorter side of the area, truncated, e.g. a 57.8x120 area gives 57.
                    int printModelWidth_5410Code = (int) Math.min(contentRect.width(), contentRect.height());

                    // Quality is mapped by constant name through valueOf. The last argument is
                    // true for any size string except exactly LWQRCodeSizeLarge.
                    Bitmap bitmap = LWPrintQRCode.makeCodePrivate(contentData, printModelWidth_5410Code, LWPrintQRCode.DataCorrectQuality.valueOf(mQualityType.name()), false, mQRCodeSize.equals("LWQRCodeSizeLarge") ? false : true);
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        Rect sourceRect = new Rect(0, 0, width, height);

                        // The bitmap is not stretched; it is centred at its native pixel size, and
                        // unlike the other code objects no clip is set first.
                        float left = contentRect.left + (contentRect.width() - width) / 2;
                        float top = contentRect.top + (contentRect.height() - height) / 2;
                        float right = left + width;
                        float bottom = top + height;

                        RectF destRect = new RectF(left, top, right, bottom);
                        Paint paint = new Paint();
                        SizeF size = this.determineContentSize();
                        float degrees = size.degree;
                        if (degrees != 0.0f && degrees % 90 == 0) {
                            canvas.rotate(degrees, (destRect.right + destRect.left) / 2, (destRect.top + destRect.bottom) / 2);
                        }
                        canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
                    }
                }

            } catch (UnsupportedEncodingException e) {
                // On an unsupported charset the stack trace is printed and nothing is drawn; the
                // restore below still runs.
                e.printStackTrace();
            }
        }
        canvas.restore();
    }

    @Override
    public float getBorderArea(int tapeWidth) {
        float lw = getBorderWidth(LineThickness.Bold, tapeWidth);
        if (drawAreaType == DrawAreaType.Expand) {
            if(isSingleContent){
                lw = -(tapeWidth == 1 ? lw / 2.5f : lw / 2.0f);
            } else {
                lw = lw / 2.0f;
            }
        }
        return lw;
    }
}
