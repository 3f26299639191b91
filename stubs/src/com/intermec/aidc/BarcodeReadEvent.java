/* Stand-in for the Intermec AIDC SDK's BarcodeReadEvent: one read of the scanner (BarcodeReader has no scanner, so none is made). */
package com.intermec.aidc;

public class BarcodeReadEvent {
    private String barcodeData;

    public String getBarcodeData() {
        return barcodeData;
    }
}
