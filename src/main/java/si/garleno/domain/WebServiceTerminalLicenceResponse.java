/*
 * Result of a terminal licence SOAP call, with an error flag, a message and an available-terminals
 * text. The SoapObject reader and the error factory set only the flag and the message.
 */
package si.garleno.domain;

import org.ksoap2.serialization.SoapObject;

public class WebServiceTerminalLicenceResponse {

    /**
     * Package-private, unlike the other fields, so classes in this package can read and write it
     * without the accessors.
     */
    boolean error;
    private String message;
    private String availableTerminals;

    public static WebServiceTerminalLicenceResponse newInstanceFromResponse(SoapObject response) {
        if (response == null) {
            return null;
        }

        WebServiceTerminalLicenceResponse wsr = new WebServiceTerminalLicenceResponse();
        // Same parsing as in WebServiceResponse: only "true", ignoring case, yields true.
        wsr.setError(Boolean.parseBoolean(response.getProperty("error").toString()));
        // A missing errorMessage falls back to the empty default given here, so the message is
        // then empty rather than null.
        wsr.setMessage(response.getPropertySafely("errorMessage", "").toString());

        return wsr;
    }

    public static WebServiceTerminalLicenceResponse newInstanceWithErrorMessage(String errorMessage) {
        WebServiceTerminalLicenceResponse wsr = new WebServiceTerminalLicenceResponse();
        wsr.setError(true);
        wsr.setMessage(errorMessage);

        return wsr;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Neither factory sets this, so it stays null unless setAvailableTerminals runs.
     */
    public String getAvailableTerminals() {
        return availableTerminals;
    }

    public void setAvailableTerminals(String availableTerminals) {
        this.availableTerminals = availableTerminals;
    }
}
