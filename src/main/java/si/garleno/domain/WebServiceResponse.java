/*
 * Result of a SOAP call: an error flag with a message, or a string and an int value. It is built
 * either by reading a ksoap2 SoapObject or by one of two factories that fill only the error side
 * or only the string side.
 */
package si.garleno.domain;

import org.ksoap2.serialization.SoapObject;

public class WebServiceResponse {

    private boolean _error;
    private String _error_message;
    private String _response_string;
    private int _response_int;

    /**
     * Returns null for a null response. The error and intValue properties are read directly with
     * getProperty, unlike the two text properties, so they must be present. The intValue text must
     * parse as an int, or Integer.parseInt throws NumberFormatException.
     */
    public static WebServiceResponse newInstanceFromResponse(SoapObject response) {
        if (response == null) {
            return null;
        }

        WebServiceResponse wsr = new WebServiceResponse();
        // parseBoolean gives true only for "true" in any letter case; any other text, such as "1",
        // gives false.
        wsr.set_error(Boolean.parseBoolean(response.getProperty("error").toString()));
        wsr.set_error_message(response.getPropertySafelyAsString("errorMessage"));
        wsr.set_response_string(response.getPropertySafelyAsString("stringValue"));
        wsr.set_response_int(Integer.parseInt(response.getProperty("intValue").toString()));

        return wsr;
    }

    /**
     * Marks an error with its message; the response string stays null and the int stays 0.
     */
    public static WebServiceResponse newInstanceWithErrorMessage(String errorMessage) {
        WebServiceResponse wsr = new WebServiceResponse();
        wsr.set_error(true);
        wsr.set_error_message(errorMessage);

        return wsr;
    }

    /**
     * Marks success with a string; the error message stays null and the int stays 0.
     */
    public static WebServiceResponse newInstanceWithResponseString(String responseString) {
        WebServiceResponse wsr = new WebServiceResponse();
        wsr.set_error(false);
        wsr.set_response_string(responseString);

        return wsr;
    }

    public boolean is_error() {
        return _error;
    }

    public void set_error(boolean error) {
        this._error = error;
    }

    public String get_error_message() {
        return _error_message;
    }

    public void set_error_message(String message) {
        this._error_message = message;
    }

    public String get_response_string() {
        return _response_string;
    }

    public void set_response_string(String _response_string) {
        this._response_string = _response_string;
    }

    public int get_response_int() {
        return _response_int;
    }

    public void set_response_int(int _response_int) {
        this._response_int = _response_int;
    }
}
