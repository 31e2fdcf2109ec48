package com.epson.lwprint.sdk;

import android.graphics.Bitmap;

/** Gives form objects their content by content ID and page. */
public interface LWPrintDataProvider {
    Bitmap getBitmapContentData(String contentID, int page);

    String getStringContentData(String contentID, int page);
}
