/*
 * Stand-in for the camera decoder library's hand-over of a licence-file result (posted by
 * LicenseFileUpdater) to the screen's LicenseCallback.
 */
package com.quasavex.decoder;

import com.quasavex.licensing.LicenseCallback;
import com.quasavex.util.Utilities;

class LicenseUpdateCallback implements Runnable {
    private final LicenseFileUpdater updater;
    private final int result;

    LicenseUpdateCallback(LicenseFileUpdater updater, int result) {
        this.updater = updater;
        this.result = result;
    }

    @Override
    public void run() {
        if (updater.library.callback instanceof LicenseCallback)
            ((LicenseCallback) updater.library.callback)
                    .onActivationResult(Utilities.convertLicenseResponseCodeToLicenseStatusCode(result));
    }
}
