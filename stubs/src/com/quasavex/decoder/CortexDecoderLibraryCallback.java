/* Stand-in for the camera decoder library's decoding callback (see CortexDecoderLibrary). */
package com.quasavex.decoder;

import com.quasavex.symbology.SymbologyType;

public interface CortexDecoderLibraryCallback {
    void receivedDecodedData(String data, SymbologyType symbology);

    void receivedMultipleDecodedData(String[] data, SymbologyType[] symbologies);

    void barcodeDecodeFailed(boolean successfulScanWithinFrame);

    void receiveBarcodeCorners(int[] corners);

    void multiFrameDecodeCount(int count);
}
