/*
 * Stand-in for the camera decoder library's hand-over of the decoder's device information (posted
 * by DecoderInfoLoader) to the screen's LicenseCallback.
 */
package com.quasavex.decoder;

import com.quasavex.licensing.LicenseCallback;

class DecoderInfoCallback implements Runnable {
    private final DecoderInfoLoader loader;
    private final int[] status;
    private final String info;

    DecoderInfoCallback(DecoderInfoLoader loader, int[] status, String info) {
        this.loader = loader;
        this.status = status;
        this.info = info;
    }

    @Override
    public void run() {
        if (loader.library.callback instanceof LicenseCallback)
            ((LicenseCallback) loader.library.callback).onDeviceIDResult(status[0], info);
    }
}
