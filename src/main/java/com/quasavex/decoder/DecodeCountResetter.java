/*
 * Logs the static decode counter and zeroes it, then reposts itself on the library handler 60000
 * ms later, so each logged count covers about one minute.
 */
package com.quasavex.decoder;

import com.quasavex.internal.Debug;

class DecodeCountResetter implements Runnable {
    final CortexDecoderLibrary library;

    DecodeCountResetter(CortexDecoderLibrary pLibrary) {
        library = pLibrary;
    }

    @Override
    public void run() {
        Debug.debug("CDL", "Decode Count per minute: " + CortexDecoderLibrary.decodeCount);
        CortexDecoderLibrary.decodeCount = 0;
        library.handler.postDelayed(this, 60000L);
    }
}
