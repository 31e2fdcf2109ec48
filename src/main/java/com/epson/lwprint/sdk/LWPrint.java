/*
 * The SDK's entry point for the app: one printer session over a PrintController. Set the printer
 * (a discovery map) first; then read its status, print bitmaps or feed tape. Job progress comes
 * back through the callbacks.
 */
package com.epson.lwprint.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.epson.lwprint.sdk.android.androidcore.PrintController;
import com.epson.lwprint.sdk.core.command.CommandFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LWPrint {
    private final Context context;
    /**
     * Each LWPrint owns its own controller, and every method below delegates to it, so one
     * instance holds one printer session.
     */
    private final PrintController controller = new PrintController();

    public LWPrint(Context context) {
        this.context = context;
        // Registers this instance with the controller as soon as it is built, before any callback
        // or printer is set.
        controller.setCaller(this);
    }

    public Context getContext() {
        return context;
    }

    public void setCallback(LWPrintCallback callback) {
        controller.setDelegate(callback);
    }

    public void setTapeWidthCallback(LWPrintTapeWidthCallback callback) {
        controller.setTapeWidthDelegate(callback);
    }

    /**
     * The status, device information and product getters below read the map set here, so set it
     * before calling them.
     */
    public void setPrinterInformation(Map<String, String> printerInfo) {
        controller.setPrinterInformation(printerInfo);
    }

    public Map<String, String> getPrinterInformation() {
        return controller.getPrinterInformation();
    }

    /** The printer's status map, or null when no printer is set or it does not answer. */
    public Map<String, Integer> fetchPrinterStatus() {
        // With no printer chosen yet, this returns null without asking the controller.
        if (controller.getPrinterInformation() == null) {
            return null;
        }
        Map<String, Integer> status = controller.fetchPrinterStatus();
        // A reply without the status entry counts as no answer, so callers only ever get maps that
        // hold it.
        return status == null || !status.containsKey(PrintController.LabelWriterStatusKeyStatus) ? null : status;
    }

    public int getTapeWidthFromStatus(Map<String, Integer> status) {
        Integer code = status == null ? null : status.get(PrintController.LabelWriterStatusKeyTapeWidth);
        // A missing status map or width entry is passed on as code 0, and CommandFilter turns the
        // code into a tape width.
        return new CommandFilter().getTapeWidthFromLWStatusTWCode(code == null ? 0 : code).getIntValue();
    }

    public int getTapeKindFromStatus(Map<String, Integer> status) {
        Integer kind = status == null ? null : status.get(PrintController.LabelWriterStatusKeyTapeKind);
        // A missing status map or tape kind entry gives 0.
        return kind == null ? 0 : kind;
    }

    /** What the printer tells of itself (UDP command 0x05), or null. */
    public Map<String, String> getDeviceInformation() {
        return controller.getPrinterInformation() == null ? null : controller.getDeviceInformation();
    }

    public int getDeviceErrorFromStatus(Map<String, Integer> status) {
        return controller.getDeviceErrorFromStatus(status);
    }

    private Map<String, String> product() {
        Map<String, String> info = controller.getPrinterInformation();
        // The product table is looked up by the printer's usbmdl entry, read afresh on each call,
        // so the getters below follow whichever printer is set now; with no printer the lookup
        // gets null.
        return new LWPrintProductInformation().getInformation(info == null ? null : info.get("usbmdl"));
    }

    /** The connected model's name, or null without a printer. */
    public String getModelName() {
        return product().get("Name");
    }

    public int getResolution() {
        String dpi = product().get("Resolution");
        // A missing Resolution entry gives 0, and an entry that is not a whole number throws
        // NumberFormatException.
        return dpi == null ? 0 : Integer.parseInt(dpi);
    }

    public boolean isPrintSpeedSupport() {
        // Only the exact string YES counts, and a missing entry gives false.
        return "YES".equals(product().get("Print Speed"));
    }

    public boolean isSupportHalfCut() {
        return "YES".equals(product().get("Half Cut"));
    }

    /** The normal tape widths (width codes 1-7) the model takes, as LabelPrintController reads them. */
    public List<Integer> getKindOfTape() {
        List<Integer> kinds = new ArrayList<>();
        String widths = product().get("Tape Width");
        if (widths != null) {
            for (String code : widths.split(",")) {
                // Entries are split on commas without trimming, so each must be a bare integer;
                // codes of 8 or more are dropped, so 1,2,9 gives [1, 2].
                if (Integer.parseInt(code) < 8) kinds.add(Integer.parseInt(code));
            }
        }
        return kinds;
    }

    public int getPrintableSizeFromTape(int tapeWidth) {
        String number = product().get("Model Number");
        // A missing model number is passed as 0, and the resolution comes from the same product
        // table.
        return LWPrintProductInformation.getPrintableSize(tapeWidth, getResolution(), number == null ? 0 : Integer.parseInt(number));
    }

    public void setObjectType(Set<LWPrintObjectType> objectType) {
        controller.setObjectType(objectType);
    }

    /** Prints each bitmap as one page: its width runs along the tape, its height across it. */
    public void doPrintImage(final List<Bitmap> images, Map<String, Object> parameters, final int margin) {
        // The job gets its own copy of the parameters; a null parameters map throws here.
        Map<String, Object> params = new HashMap<>(parameters);
        // The draw callback is set right before doPrint, so the job draws from this call's images.
        controller.setDrawCallback(new LWPrintDraw() {
            public void beginJob() {
            }

            public void endJob() {
            }

            public int getNumberOfPages() {
                return images.size();
            }

            public void beginPage(int pageNumber) {
            }

            public void endPage() {
            }

            public int getContentWidthForPage(int pageNumber) {
                // Page numbers start at 1: page 1 uses images.get(0) and page 3 uses
                // images.get(2).
                return images.get(pageNumber - 1).getWidth();
            }

            public int getContentHeightForPage(int pageNumber) {
                return images.get(pageNumber - 1).getHeight();
            }

            public int getContentMarginForPage(int pageNumber) {
                return margin;
            }

            public int getPreviewHeightForPage(int pageNumber) {
                return images.get(pageNumber - 1).getHeight();
            }

            public void drawContent(Canvas canvas, int pageNumber) {
                // The bitmap is drawn unscaled at the canvas origin, so the content size above is
                // the bitmap's own size.
                canvas.drawBitmap(images.get(pageNumber - 1), 0, 0, null);
            }

            public void drawContentForPreview(Canvas canvas, int pageNumber) {
                // The preview draws exactly what is printed.
                drawContent(canvas, pageNumber);
            }
        });
        controller.doPrint(params);
    }

    /** 0 feeds the tape, any other kind feeds and cuts. */
    public void doTapeFeed(int kind) {
        controller.doTapeFeed(kind);
    }

    public void cancelPrint() {
        controller.cancelPrint();
    }

    public void resumeOfPrint() {
        controller.resumeOfPrint();
    }

    public boolean isPrinting() {
        return controller.isPrinting();
    }

    public int getPageNumberOfPrinting() {
        return controller.getPageNumberOfPrinting();
    }

    public float getProgressOfPrint() {
        return controller.getProgressOfPrint();
    }
}
