package layout

/** The screen a printer status refresh was started from (PrinterStatusCallback, RefreshPrinterStatus). */
interface Host
