/*
 * Stand-in for the Intermec AIDC SDK's BarcodeReader. There is no scanner hardware behind it:
 * it keeps its listeners, and no read ever reaches them.
 */
package com.intermec.aidc;

import java.util.ArrayList;
import java.util.List;

public class BarcodeReader {
    private final List<BarcodeReadListener> listeners = new ArrayList<>();

    public BarcodeReader() throws BarcodeReaderException {
    }

    public void setScannerEnable(boolean enable) throws BarcodeReaderException {
    }

    public void addBarcodeReadListener(BarcodeReadListener listener) throws BarcodeReaderException {
        listeners.add(listener);
    }

    public void close() {
        listeners.clear();
    }
}
