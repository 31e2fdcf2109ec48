package com.epson.lwprint.sdk;

import android.graphics.Canvas;

/**
 * Draws the pages of a job. Content width is the length along the tape (raster rows), content
 * height the printable height across it (dots per row).
 */
public interface LWPrintDraw {
    void beginJob();

    void endJob();

    int getNumberOfPages();

    void beginPage(int pageNumber);

    void endPage();

    int getContentWidthForPage(int pageNumber);

    int getContentHeightForPage(int pageNumber);

    int getContentMarginForPage(int pageNumber);

    int getPreviewHeightForPage(int pageNumber);

    void drawContent(Canvas canvas, int pageNumber);

    void drawContentForPreview(Canvas canvas, int pageNumber);
}
