/*
 * Activates the decoder license. If the license is not yet active and a license file exists in
 * external storage, it passes that file to loadLicenseFile and returns, without touching
 * preferences or posting a callback. Otherwise native activation runs only when the license is
 * inactive or expired. The outcome is stored in preferences as LICENSED and Result, then posted as
 * a LicenseActivationCallback.
 */
package com.quasavex.decoder;

import android.os.Environment;
import android.util.Log;

import com.quasavex.util.Utilities;

class LicenseActivator implements Runnable {
    final CortexDecoderLibrary library;
    final String licenseKey;

    LicenseActivator(CortexDecoderLibrary pLibrary, String pLicenseKey) {
        library = pLibrary;
        licenseKey = pLicenseKey;
    }

    @Override
    public void run() {
        if (!library.isLicenseActivated()
                && Utilities.checkIfLicenseFileExistsInExtStrgDirectory()) {
            library.loadLicenseFile(Utilities.getLicenseContentString());
            return;
        }


        // Starting from "00" means an active, unexpired license counts as success, so it still
        // reinitializes the decoder and reports code 0.
        String result = "00";

        if (!library.isLicenseActivated() || library.isLicenseExpired())
            result =
                    CortexDecoderLibrary.getNativeLibrary()
                            .activate(licenseKey, Environment.getExternalStorageDirectory().getPath());

        int errorCode;
        // Only "0" and "00" count as success; any other returned string gives error code 99.
        if ((result.equals("0")) || (result.equals("00"))) {
            Utilities.checkAndRenameLicenseFileOnDevice();
            if (CortexDecoderLibrary.licenseType == CortexDecoderLibrary.LicenseType.CD_License_Gemalto) {
                library.initGemalto();
            } else {
                library.initStandard();
            }

            library.prefs.putBoolean("LICENSED", true);
            errorCode = 0;
        } else {
            library.prefs.putBoolean("LICENSED", false);
            errorCode = 99;
        }
        Log.d("CDL", "result==============" + result);
        library.prefs.putInt("Result", errorCode);
        library.prefs.commit();
        library.postCallback(new LicenseActivationCallback(this, errorCode));
    }
}
