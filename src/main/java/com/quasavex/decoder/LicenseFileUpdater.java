/*
 * Passes license file content to the native update call, which writes its result into a
 * one-element array preset to -1. Results 0 and 65 count as success: they initialize the decoder
 * for the current license type and store LICENSED true. Any other result stores false. Preferences
 * are committed and the raw result is posted in a LicenseUpdateCallback.
 */
package com.quasavex.decoder;

import android.util.Log;

class LicenseFileUpdater implements Runnable {
    final CortexDecoderLibrary library;
    final String licenseContent;

    LicenseFileUpdater(CortexDecoderLibrary pLibrary, String licenseFileContent) {
        library = pLibrary;
        licenseContent = licenseFileContent;
    }

    @Override
    public void run() {
        final int[] loadResult = new int[] { -1 };
        CortexDecoderLibrary.getNativeLibrary().update(licenseContent, loadResult);
        Log.d("CDL", "load license file result================" + loadResult[0]);


        if ((loadResult[0] == 0) || (loadResult[0] == 65)) {
            if (CortexDecoderLibrary.licenseType == CortexDecoderLibrary.LicenseType.CD_License_Gemalto) {
                library.initGemalto();
            } else {
                library.initStandard();
            }
            library.prefs.putBoolean("LICENSED", true);
        } else {
            library.prefs.putBoolean("LICENSED", false);
        }

        library.prefs.commit();
        library.postCallback(new LicenseUpdateCallback(this, loadResult[0]));
    }
}
