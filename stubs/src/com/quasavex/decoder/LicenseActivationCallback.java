/*
 * Stand-in for the camera decoder library's hand-over of an activation result (posted by
 * LicenseActivator) to the screen's LicenseCallback.
 */
package com.quasavex.decoder;

import com.quasavex.licensing.LicenseCallback;
import com.quasavex.util.Utilities;

class LicenseActivationCallback implements Runnable {
    private final LicenseActivator activator;
    private final int errorCode;

    LicenseActivationCallback(LicenseActivator activator, int errorCode) {
        this.activator = activator;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if (activator.library.callback instanceof LicenseCallback)
            ((LicenseCallback) activator.library.callback)
                    .onActivationResult(Utilities.convertLicenseResponseCodeToLicenseStatusCode(errorCode));
    }
}
