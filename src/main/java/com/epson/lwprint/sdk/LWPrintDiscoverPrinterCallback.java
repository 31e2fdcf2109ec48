/*
 * Hands each discovered printer's information map on as printers appear during discovery and later
 * leave.
 */
package com.epson.lwprint.sdk;

import java.util.Map;

public interface LWPrintDiscoverPrinterCallback {
    void onFindPrinter(LWPrintDiscoverPrinter discoverPrinter, Map<String, String> printerInfo);

    void onRemovePrinter(LWPrintDiscoverPrinter discoverPrinter, Map<String, String> printerInfo);
}
