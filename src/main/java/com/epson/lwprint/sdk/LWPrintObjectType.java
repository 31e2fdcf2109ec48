package com.epson.lwprint.sdk;

/** Kinds of object on a label that the printer prints at a speed of their own. */
public enum LWPrintObjectType {
    Barcode1D,
    Barcode2D
}
