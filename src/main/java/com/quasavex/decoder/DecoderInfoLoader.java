/*
 * Asks the native library for its info string, with a status code written into a one-element
 * array. It then hands both to the library in a DecoderInfoCallback.
 */
package com.quasavex.decoder;

class DecoderInfoLoader implements Runnable {
    final CortexDecoderLibrary library;

    DecoderInfoLoader(CortexDecoderLibrary pLibrary) {
        library = pLibrary;
    }

    @Override
    public void run() {
        int codeStatus[] = new int[1];
        String info = CortexDecoderLibrary.getNativeLibrary().getinfo(codeStatus);

        library.postCallback(new DecoderInfoCallback(this, codeStatus, info));
    }
}
