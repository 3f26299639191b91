/* Stand-in for the Intermec AIDC SDK's BarcodeReadListener (see BarcodeReader). */
package com.intermec.aidc;

public interface BarcodeReadListener {
    void barcodeRead(BarcodeReadEvent barcodeReadEvent);
}
