package com.kr4.simpleqrscanner.zbar;

/**
 * A barcode symbology under its ZBar id; only QR codes are decoded.
 */
public class BarcodeFormat {

    public static final BarcodeFormat NONE = new BarcodeFormat(0, "NONE");
    public static final BarcodeFormat QRCODE = new BarcodeFormat(64, "QRCODE");

    private final int id;
    private final String name;

    public BarcodeFormat(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The known format with this id, NONE for any other. */
    public static BarcodeFormat getFormatById(int id) {
        if (id == QRCODE.id) {
            return QRCODE;
        }
        return NONE;
    }
}
