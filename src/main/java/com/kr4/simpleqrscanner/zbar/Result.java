/*
 * Immutable pair of a decoded barcode's text and its format, as the scanner view builds for the
 * one hit it delivers per start.
 */
package com.kr4.simpleqrscanner.zbar;

/**
 * One decoded barcode: its text and format.
 */
public class Result {

    private final String contents;
    private final BarcodeFormat barcodeFormat;

    public Result(String contents, BarcodeFormat barcodeFormat) {
        this.contents = contents;
        this.barcodeFormat = barcodeFormat;
    }

    public String getContents() {
        return contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
