/*
 * Lists the outcomes of a license check, from activation and validity through expiry, mismatch and
 * count limits to network or server unavailability.
 */
package com.quasavex.licensing;

public enum LicenseStatusCode {
    LicenseStatus_LicenseActivated,
    LicenseStatus_LicenseValid,
    LicenseStatus_LicenseExpired,
    LicenseStatus_LicenseInvalid,
    LicenseStatus_LicenseNotFound,
    LicenseStatus_LicenseMismatch,
    LicenseStatus_LicenseCountExceeded,
    LicenseStatus_LicenseNetworkNotAvailable,
    LicenseStatus_LicenseServerNotAvailable,
    LicenseStatus_LicenseExpiresInDays;

    /**
     * Filled once from values(), which returns a new array on each call; index it by ordinal to
     * avoid that copy.
     */
    public static final LicenseStatusCode[] values;

    static {
        values = LicenseStatusCode.values();
    }
}
