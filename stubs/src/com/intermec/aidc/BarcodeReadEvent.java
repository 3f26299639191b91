/* Stand-in for the Intermec AIDC SDK's BarcodeReadEvent: one read of the scanner. */
package com.intermec.aidc;

public class BarcodeReadEvent {
    private final String barcodeData;

    public BarcodeReadEvent(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return barcodeData;
    }
}
