/*
 * Sends signed fiscal messages (business premise registration, single invoices, invoice batches
 * and echo) to a fiscal web service over HTTPS, and turns the signed replies into response
 * objects. Each public send method builds a signed request token with UtilFiscalSI, posts it
 * through sendSoapMessage, reads the "token" field from the JSON reply, extracts its payload with
 * SecuritySI.getPayload and deserializes that with Gson. sendSoapMessage reads the base URL and an
 * int mode value from the WebService database class, builds the connection in createUrlConnection
 * and attaches a client-certificate socket factory. Exceptions do not reach callers: transport
 * failures come back as text, and the send methods turn any exception into a response that carries
 * only an Error.
 */
package si.garleno.fiscalsi;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import si.garleno.database.WebService;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;

public class WebServiceSI {

    /**
     * Chooses the path suffix that createUrlConnection appends to the base URL; ECHO is used only
     * by sendEcho.
     */
    public enum MessageType {
        INVOICE,
        INVOICE_BATCH,
        BUSINESS_PREMISE,
        ECHO
    }

    /**
     * Needed for the URL lookup, the certificate alias lookup, the keychain socket factory and the
     * provider update.
     */
    private Context mContext;

    public WebServiceSI(Context pContext) {
        mContext = pContext;
    }

    /**
     * The request token is built, sent, unwrapped and verified in that order; any failure on the
     * way ends in the catch block, so the caller gets either the server's response or an object
     * whose Error holds the reason.
     */
    public FiscalSchemaSI.BusinessPremiseResponse sendBusinessPremise(FiscalSchemaSI.BusinessPremiseType pBusinessPremise, FiscalSchemaSI.CertData pCertData) {
        String _result = "";
        FiscalSchemaSI.BusinessPremiseResponse _businessPremiseResponse;
        String _businessPremiseResponseToken;

        try {
            _result = UtilFiscalSI.getJsonTokenForPremise(pBusinessPremise, pCertData);

            if (_result == null) {
                throw new Exception("Couldn't create request token for business premise.");
            } else {
                _result = sendSoapMessage(_result, MessageType.BUSINESS_PREMISE);

                try {
                    // sendSoapMessage returns error text instead of throwing, and that text is not
                    // a JSON object, so JSONException marks a failed call; the raw text is
                    // rethrown to become the Error message. A JSON reply without "token" also ends
                    // here.
                    _businessPremiseResponseToken = new JSONObject(_result).getString("token");
                } catch (JSONException e) {
                    throw new Exception(_result);
                }

                // A null payload is treated as a reply whose signature did not verify.
                _businessPremiseResponseToken = SecuritySI.getPayload(_businessPremiseResponseToken);

                if (_businessPremiseResponseToken == null) {
                    throw new Exception("Response signature is not valid");
                } else {
                    FiscalSchemaSI.BusinessPremiseResponseToken _businessPremiseToken = new Gson().fromJson(_businessPremiseResponseToken, FiscalSchemaSI.BusinessPremiseResponseToken.class);

                    _businessPremiseResponse = _businessPremiseToken.BusinessPremiseResponse;

                    return _businessPremiseResponse;
                }
            }
        } catch (Exception ex) {
            // A new response is built here, so only Error is set and every other field keeps its
            // default.
            _businessPremiseResponse = new FiscalSchemaSI.BusinessPremiseResponse();
            _businessPremiseResponse.Error = new FiscalSchemaSI.ErrorType(CommonFunctions.getExceptionMessage(ex));

            return _businessPremiseResponse;
        }
    }

    /**
     * Follows the same request, verify and deserialize steps as sendBusinessPremise, using the
     * invoice token and invoice response types.
     */
    public FiscalSchemaSI.InvoiceResponse sendInvoice(FiscalSchemaSI.InvoiceType pInvoice, FiscalSchemaSI.CertData pCertData) {
        String _result = "";
        FiscalSchemaSI.InvoiceResponse _invoiceResponse;
        String _invoiceResponseToken;

        try {
            _result = UtilFiscalSI.getJsonTokenForInvoice(pInvoice, pCertData);

            if (_result == null) {
                throw new Exception("Couldn't create request token for invoice.");
            } else {
                _result = sendSoapMessage(_result, MessageType.INVOICE);

                try {
                    _invoiceResponseToken = new JSONObject(_result).getString("token");
                } catch (JSONException e) {
                    throw new Exception(_result);
                }

                _invoiceResponseToken = SecuritySI.getPayload(_invoiceResponseToken);

                if (_invoiceResponseToken == null) {
                    throw new Exception("Response signature is not valid");
                } else {
                    FiscalSchemaSI.InvoiceResponseToken _invoiceToken = new Gson().fromJson(_invoiceResponseToken, FiscalSchemaSI.InvoiceResponseToken.class);

                    _invoiceResponse = _invoiceToken.InvoiceResponse;

                    return _invoiceResponse;
                }
            }
        } catch (Exception ex) {
            _invoiceResponse = new FiscalSchemaSI.InvoiceResponse();
            _invoiceResponse.Error = new FiscalSchemaSI.ErrorType(CommonFunctions.getExceptionMessage(ex));

            return _invoiceResponse;
        }
    }

    /**
     * Follows the same steps as sendInvoice for a list of invoices, using the batch message type
     * and the list response types.
     */
    public FiscalSchemaSI.InvoiceListResponse sendInvoiceBatch(FiscalSchemaSI.InvoiceList pInvoiceList, FiscalSchemaSI.CertData pCertData) {
        String _result = "";
        FiscalSchemaSI.InvoiceListResponse _invoiceListResponse;
        String _invoiceListResponseToken;

        try {
            _result = UtilFiscalSI.getJsonTokenForInvoiceBatch(pInvoiceList, pCertData);

            if (_result == null) {
                throw new Exception("Couldn't create request token for invoice list.");
            } else {
                _result = sendSoapMessage(_result, MessageType.INVOICE_BATCH);

                try {
                    _invoiceListResponseToken = new JSONObject(_result).getString("token");
                } catch (JSONException e) {
                    throw new Exception(_result);
                }

                _invoiceListResponseToken = SecuritySI.getPayload(_invoiceListResponseToken);

                if (_invoiceListResponseToken == null) {
                    throw new Exception("Response signature is not valid");
                } else {
                    FiscalSchemaSI.InvoiceListResponseToken _invoiceListToken = new Gson().fromJson(_invoiceListResponseToken, FiscalSchemaSI.InvoiceListResponseToken.class);

                    _invoiceListResponse = _invoiceListToken.InvoiceListResponse;

                    return _invoiceListResponse;
                }
            }
        } catch (Exception ex) {
            _invoiceListResponse = new FiscalSchemaSI.InvoiceListResponse();
            _invoiceListResponse.Error = new FiscalSchemaSI.ErrorType(CommonFunctions.getExceptionMessage(ex));

            return _invoiceListResponse;
        }
    }

    /**
     * Returns either the 2xx response body or a readable error string; callers tell the two apart
     * only by trying to parse the result as JSON.
     */
    private String sendSoapMessage(String pPayload, MessageType pMessageType) {
        HttpsURLConnection _con = null;

        try {
            WebService _ws = new WebService(mContext);
            WebServiceResponse _response = _ws.getSIFiscalURL();

            // The lookup's error message is returned as the result, so it reaches the caller's
            // JSON parse and becomes the Error text.
            if (_response.is_error()) {
                return _response.get_error_message();
            }

            // The lookup returns the mode as its int value and the base URL as its string value.
            int _test_mode = _response.get_response_int();
            String _fsurl = _response.get_response_string();

            _con = createUrlConnection(pMessageType, _fsurl, _test_mode);

            //Get client certificate socket factory
            String _alias = UtilFiscalSI.getFiscalCertificateAlias(mContext);
            // The client certificate has to be set before getOutputStream opens the connection, or
            // the TLS handshake would run without it.
            SSLSocketFactory factory = SecuritySI.socketFactoryFromKeyChainAlias(mContext, _alias);
            _con.setSSLSocketFactory(factory);

            // The declared length counts UTF-8 bytes, not characters: "č" is one character but two
            // bytes, and a length that differs from the bytes actually written makes the request
            // fail.
            byte[] _contentLength = pPayload.getBytes(StandardCharsets.UTF_8);
            _con.setFixedLengthStreamingMode(_contentLength.length);

            // Closing the writer chain finishes the fixed-length body before getResponseCode waits
            // for the reply.
            try (OutputStream os = _con.getOutputStream()) {
                try (OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                    try (BufferedWriter bw = new BufferedWriter(osw)) {
                        bw.write(pPayload);
                        bw.flush();
                    }
                }
            }

            // Read server response
            int _responseCode = _con.getResponseCode();
            InputStream _inputStream;
            // Only 2xx bodies come from getInputStream; for other codes the body comes from
            // getErrorStream, which can be null when the server sent none.
            if (_responseCode >= 200 && _responseCode < 300) {
                _inputStream = _con.getInputStream();
            } else {
                _inputStream = _con.getErrorStream();
            }
            if (_inputStream == null) {
                return "Empty response (HTTP " + _responseCode + ")";
            }
            try (InputStreamReader isr = new InputStreamReader(_inputStream, StandardCharsets.UTF_8)) {
                try (BufferedReader br = new BufferedReader(isr)) {
                    StringBuilder _result = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which is enough for a JSON body.
                    while ((line = br.readLine()) != null) {
                        _result.append(line);
                    }
                    if (_responseCode >= 200 && _responseCode < 300) {
                        return _result.toString();
                    } else {
                        // The "HTTP 500: " style prefix stops an error body from parsing as a JSON
                        // object in the callers, so it is reported as an Error.
                        return "HTTP " + _responseCode + ": " + _result;
                    }
                }
            }

        } catch (Exception ex) {
            StringBuilder _result = new StringBuilder();
            // Walks the cause chain with one line per throwable, for example
            // "SSLHandshakeException: ..." followed by the wrapped cause, so the root reason
            // reaches the Error text.
            for (Throwable t = ex; t != null; t = t.getCause()) {
                _result.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage()).append("\n");
            }
            return _result.toString();
        } finally {
            // Runs on every path, including the early returns; _con is still null when the failure
            // happened before the connection was created.
            if (_con != null) {
                _con.disconnect();
            }
        }
    }

    /**
     * Updates the device security provider through Google Play Services.
     * Failures are ignored.
     */
    private void ensureModernTls() {
        // A failed provider update does not stop the request from being sent.
        try {
            ProviderInstaller.installIfNeeded(mContext);
        } catch (Exception ignored) {
            // the current security provider stays in use
        }
    }

    private HttpsURLConnection createUrlConnection(MessageType pMessageType, String pUrl, int pTestMode) throws Exception {
        String _url;

        // INVOICE_BATCH appends "_batch/invoices" with no leading slash, so the suffix is joined
        // directly onto the last segment of the base URL rather than added as a new segment.
        switch (pMessageType) {
            case INVOICE:
                _url = pUrl + "/invoices";
                break;
            case INVOICE_BATCH:
                _url = pUrl + "_batch/invoices";
                break;
            case BUSINESS_PREMISE:
                _url = pUrl + "/invoices/register";
                break;
            case ECHO:
                _url = pUrl + "/echo";
                break;
            default:
                _url = pUrl;
                break;
        }

        // Runs before openConnection so that the connection uses whatever provider the update
        // installed.
        ensureModernTls();

        URL _obj = new URL(_url);
        HttpsURLConnection _con = (HttpsURLConnection) _obj.openConnection();

        _con.setDoOutput(true);
        _con.setDoInput(true);
        _con.setRequestMethod("POST");

        //add request header
        _con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        _con.setRequestProperty("Accept", "application/json");
        // Asking the server to close the connection stops it from being reused, which matches the
        // disconnect in sendSoapMessage's finally block.
        _con.setRequestProperty("Connection", "close");

        // A connect or read timeout throws inside sendSoapMessage, and its exception text is
        // returned to the caller.
        _con.setConnectTimeout(30000); // 30 seconds
        _con.setReadTimeout(60000);    // 60 seconds

        return _con;
    }

    /**
     * Returns the raw reply or the error text unchanged; no token is extracted and no signature is
     * checked.
     */
    public String sendEcho(String pPayload) {
        try {
            return sendSoapMessage(pPayload, MessageType.ECHO);
        } catch (Exception ex) {
            return ex.toString();
        }
    }

}
