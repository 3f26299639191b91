/*
 * Builds a version record from a ksoap2 SoapObject response, copying its Version, Uri and Error
 * properties into three strings that callers read through getters.
 */
package si.garleno.domain;

import org.ksoap2.serialization.SoapObject;

public class MandatoryVersion {

    private String _version;
    private String _uri;
    private String _error;

    /**
     * A null response yields null rather than an empty record, so callers must check the result
     * before use; otherwise the three properties are read by their exact names.
     */
    public static MandatoryVersion newInstanceFromResponse(SoapObject response) {
        if (response == null) return null;

        MandatoryVersion mandatoryVersion = new MandatoryVersion();
        mandatoryVersion.set_version(response.getPropertySafelyAsString("Version"));
        mandatoryVersion.set_uri(response.getPropertySafelyAsString("Uri"));
        mandatoryVersion.set_error(response.getPropertySafelyAsString("Error"));

        return mandatoryVersion;
    }

    public String get_version() {
        return _version;
    }

    public void set_version(String _version) {
        this._version = _version;
    }

    public String get_error() {
        return _error;
    }

    public void set_error(String _error) {
        this._error = _error;
    }

    public String get_uri() {
        return _uri;
    }

    public void set_uri(String _uri) {
        this._uri = _uri;
    }
}
