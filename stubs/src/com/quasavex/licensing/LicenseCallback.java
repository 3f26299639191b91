/* Stand-in for the camera decoder library's licence callback (see decoder.CortexDecoderLibrary). */
package com.quasavex.licensing;

public interface LicenseCallback {
    void onActivationResult(LicenseStatusCode statusCode);

    void onDeviceIDResult(int status, String deviceId);
}
