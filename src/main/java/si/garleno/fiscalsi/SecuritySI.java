/*
 * Loads the fiscal signing certificate and private key from Android KeyChain, signs JSON payloads
 * into three-part RS256 tokens, computes the issuer's protective mark (ZOI) over invoice fields,
 * and supplies key managers for client-certificate TLS. GetCertData runs getCertData on a
 * background thread and passes the resulting CertData to a listener; that CertData is then the
 * input to getSignedToken and calculateZOI, which both sign with its private key. KeyChain key and
 * chain lookups can block, so they belong off the main thread. Failures are logged through
 * CommonFunctions.crashlyticsLog and mostly end in a null result, not an exception.
 */
package si.garleno.fiscalsi;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.GsonBuilder;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

import si.garleno.R;
import si.garleno.supportclasses.CommonFunctions;

public class SecuritySI {

    public static FiscalSchemaSI.CertData getCertData(Context context) {
        FiscalSchemaSI.CertData certData;
        try {
            certData = new FiscalSchemaSI.CertData();
            // The alias comes from UtilFiscalSI; an empty or null alias means no certificate is
            // configured, so the method returns null before any KeyChain call.
            certData.set_alias(UtilFiscalSI.getFiscalCertificateAlias(context));
            if (certData.get_alias() == null || certData.get_alias().isEmpty()) return null;
            PrivateKey privateKey;
            try {
                // A KeyChain failure or an interrupt while fetching the key aborts with null,
                // after the failure is logged.
                privateKey = KeyChain.getPrivateKey(context, UtilFiscalSI.getFiscalCertificateAlias(context));
            } catch (KeyChainException | InterruptedException exception) {
                CommonFunctions.crashlyticsLog(exception, "getPrivateKey");
                return null;
            }
            certData.set_privateKey(privateKey);
            X509Certificate[] chain;
            try {
                chain = KeyChain.getCertificateChain(context, UtilFiscalSI.getFiscalCertificateAlias(context));
            } catch (KeyChainException | InterruptedException exception) {
                CommonFunctions.crashlyticsLog(exception, "getCertificateChain");
                return null;
            }
            // Only the first chain entry, the end-entity certificate, supplies the subject, issuer
            // and serial.
            if (chain != null && chain.length > 0) {
                X509Certificate certificate = chain[0];
                if (certificate.getSubjectDN() != null) {
                    // Splits the subject DN string at every comma, without trimming; each part is
                    // then tested whole.
                    List<String> subject = new ArrayList<>(Arrays.asList(certificate.getSubjectDN().getName().split(Pattern.quote(","))));
                    certData.set_subjectName(certificate.getSubjectDN().getName());
                    // The tax number is the 8-digit OU field of the subject
                    for (String s : subject) {
                        // Length 11 is "OU=" (3 characters) plus 8 digits; for example
                        // "OU=12345678" gives tax number 12345678, while "OU=1234567" is skipped.
                        if (s != null && s.startsWith("OU=") && s.length() == 11) {
                            String temp = s.replace("OU=", "");
                            if (TextUtils.isDigitsOnly(temp)) {
                                certData.set_tax_number(Integer.parseInt(temp));
                                break;
                            }
                        }
                    }
                }
                // The result is returned only with a non-null key; an empty chain or a null key
                // falls through to return null.
                if (certData.get_privateKey() != null) {
                    if (certificate.getIssuerDN() != null) certData.set_issuerName(certificate.getIssuerDN().getName());
                    certData.set_serial(certificate.getSerialNumber());
                    return certData;
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getCertData");
        }
        return null;
    }

    /**
     * URL-safe Base64 alphabet without padding; NO_WRAP keeps each part free of line breaks, which
     * would otherwise split the dot-joined token.
     */
    private static String base64UrlEncode(byte[] input) {
        return new String(Base64.encode(input, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
    }
    private static String base64UrlDecode(String input) {
        // Decodes with the default Base64 alphabet and turns the bytes into a String with the
        // platform charset.
        return new String(Base64.decode(input, Base64.NO_WRAP));
    }

    // Create JWT Token
    public static String getSignedToken(String payload, FiscalSchemaSI.CertData certData) {
        // Without certificate data nothing can be signed, so null is returned.
        if (certData == null) return null;
        try {
            // LinkedHashMap keeps the insertion order, so the header JSON always lists alg,
            // subject_name, issuer_name and serial in that order.
            LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();
            headerMap.put("alg", "RS256");
            headerMap.put("subject_name", certData.get_subjectName());
            headerMap.put("issuer_name", certData.get_issuerName());
            // A null serial throws here and is caught below, so the method returns null.
            headerMap.put("serial", certData.get_serial().toString());
            String header = new GsonBuilder().disableHtmlEscaping().create().toJson(headerMap);
            LinkedList<String> partList = new LinkedList<>();
            String partHeader = base64UrlEncode(header.getBytes("UTF-8"));
            partList.add(partHeader);
            String partPayload = base64UrlEncode(payload.getBytes("UTF-8"));
            partList.add(partPayload);

            // The signing input is base64url(header) + "." + base64url(payload), both encoded from
            // UTF-8 bytes.
            byte[] bytesToSign = TextUtils.join(".", partList).getBytes("UTF-8");
            Signature podpis = Signature.getInstance("SHA256withRSA");
            podpis.initSign(certData.get_privateKey());
            podpis.update(bytesToSign);
            String partSignature = base64UrlEncode(podpis.sign());
            partList.add(partSignature);
            // The signature becomes the third dot-joined part, and the whole string is wrapped as
            // {"token":"header.payload.signature"}.
            return (new FiscalSchemaSI.Token(TextUtils.join(".", partList))).toString();
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getSignedToken");
            return null;
        }
    }

    /**
     * A client-only key manager tied to one alias: the server-side methods return null, and the
     * key and chain are returned only when the requested alias equals the stored one.
     */
    static final class SingleAliasKeyManager implements X509KeyManager {

        private final PrivateKey privateKey;
        private final X509Certificate[] chain;
        private final String alias;

        SingleAliasKeyManager(String alias, PrivateKey privateKey, X509Certificate[] chain) {
            this.alias = alias;
            this.privateKey = privateKey;
            this.chain = chain;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return new String[]{alias};
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return alias;
        }

        @Override
        public String[] getServerAliases(String s, Principal[] principals) {
            return null;
        }

        @Override
        public String chooseServerAlias(String s, Principal[] principals, Socket socket) {
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return this.alias.equals(alias) ? chain : null;
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return this.alias.equals(alias) ? privateKey : null;
        }

    }

    public static SSLSocketFactory socketFactoryFromKeyChainAlias(Context ctx, String alias) throws
            KeyChainException, InterruptedException, GeneralSecurityException {
        // Fails fast with IllegalArgumentException before any KeyChain lookup.
        if (alias == null || alias.isEmpty()) throw new IllegalArgumentException("Empty alias");
        PrivateKey key = KeyChain.getPrivateKey(ctx, alias);
        X509Certificate[] chain = KeyChain.getCertificateChain(ctx, alias);
        // A missing key or an empty chain is reported as KeyChainException naming the alias, so
        // callers handle it the same way as a KeyChain failure.
        if (key == null || chain == null || chain.length == 0) throw new KeyChainException("Alias not usable: " + alias);
        X509KeyManager km = new SingleAliasKeyManager(alias, key, chain);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory use the platform's default trusted CA set for
        // the server certificate.
        tmf.init((KeyStore) null);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        SSLContext sc = SSLContext.getInstance("TLS");
        // One key manager presents the client certificate; passing null as the SecureRandom
        // selects the default source.
        sc.init(new KeyManager[]{km}, trustManagers, null);
        return sc.getSocketFactory();
    }


    /**
     * Unlike SingleAliasKeyManager, this manager returns its chain and key for any alias argument,
     * and getClientAliases returns an empty array even though chooseClientAlias returns the stored
     * alias.
     */
    public static class KeyChainKeyManager extends X509ExtendedKeyManager {

        public static KeyChainKeyManager fromAlias(Context context, String alias) throws CertificateException {
            try {
                X509Certificate[] certificateChain = KeyChain.getCertificateChain(context, alias);
                PrivateKey privateKey = KeyChain.getPrivateKey(context, alias);

                if (certificateChain == null || privateKey == null) {
                    throw new CertificateException("Can't access certificate from keystore");
                }

                return new KeyChainKeyManager(alias, certificateChain, privateKey);
            } catch (KeyChainException | InterruptedException e) {
                // KeyChain and interrupt failures are rethrown as CertificateException, so callers
                // catch a single exception type.
                throw new CertificateException(e);
            }
        }

        private final String mClientAlias;
        private final X509Certificate[] mCertificateChain;
        private final PrivateKey mPrivateKey;

        private KeyChainKeyManager(String clientAlias, X509Certificate[] certificateChain, PrivateKey privateKey) {
            mClientAlias = clientAlias;
            mCertificateChain = certificateChain;
            mPrivateKey = privateKey;
        }


        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return mClientAlias;
        }


        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return mCertificateChain;
        }


        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return new String[0];
        }


        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return new String[0];
        }


        @Override
        public PrivateKey getPrivateKey(String alias) {
            return mPrivateKey;
        }
    }


    private static String getMd5(byte[] s) {
        // A null input, for example when signing failed in calculateZOI, gives an empty string,
        // not a hash.
        if (s == null) return "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s);
            byte[] messageDigest = m.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF drops sign extension and padding to two digits keeps the width
                // fixed: byte 0x0A gives "a", then "0a", so a 16-byte MD5 always yields 32
                // lowercase hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            CommonFunctions.crashlyticsLog(e, "FiscalSiGetMd5");
        }
        return "";
    }

    public static String getPayload(String token) {
        // Expects the bare "header.payload.signature" string, not the {"token":...} JSON wrapper;
        // fewer than three dot-separated parts throws ArrayIndexOutOfBoundsException.
        String[] splitString = token.split(Pattern.quote("."));
        String header = splitString[0];
        String payload = splitString[1];
        String signature = splitString[2];
        return base64UrlDecode(payload);
    }

    // Protective mark of the issuer (ZOI): MD5 of the RSA signature over the invoice fields
    public static String calculateZOI(FiscalSchemaSI.InvoiceType invoice, FiscalSchemaSI.CertData certData) {

        String vmesni_rezultat;

        vmesni_rezultat = "";
        // The input string is TaxNumber, issue date-time, invoice number, premise ID, device ID
        // and amount, joined in that order with no separators.
        vmesni_rezultat = vmesni_rezultat + String.valueOf(invoice.TaxNumber);
        String IssueDateTime = null;
        try {
            // Re-parses the stored "yyyy-MM-dd'T'HH:mm:ss" value and rewrites it as "dd.MM.yyyy
            // HH:mm:ss", so the signed text uses the day-first form.
            IssueDateTime = (new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US)).format((new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(invoice.IssueDateTime)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        vmesni_rezultat = vmesni_rezultat + IssueDateTime;
        // A null InvoiceIdentifier or InvoiceAmount throws a NullPointerException from this
        // method, because only the date parsing and the signing are wrapped.
        String InvoiceNumber = invoice.InvoiceIdentifier.InvoiceNumber;
        vmesni_rezultat = vmesni_rezultat + InvoiceNumber;
        String BusinessPremiseID = invoice.InvoiceIdentifier.BusinessPremiseID;
        vmesni_rezultat = vmesni_rezultat + BusinessPremiseID;
        String ElectronicDeviceID = invoice.InvoiceIdentifier.ElectronicDeviceID;
        vmesni_rezultat = vmesni_rezultat + ElectronicDeviceID;
        // toPlainString avoids exponent notation and keeps the scale: 12.50 stays "12.50" and 1E+3
        // becomes "1000", so tax number 12345678, invoice 15, premise PP1, device BL1 and amount
        // 12.50 produce "12345678" + date + "15PP1BL112.50".
        String InvoiceAmount = invoice.InvoiceAmount.toPlainString();
        vmesni_rezultat = vmesni_rezultat + InvoiceAmount;
        byte [] podpisano=null;
        try {
            Signature podpis;
            podpis = Signature.getInstance("SHA256withRSA");
            podpis.initSign(certData.get_privateKey());
            podpis.update(vmesni_rezultat.getBytes());
            podpisano = podpis.sign();
        } catch (Exception e) {
            // If signing fails, podpisano stays null, and getMd5 then returns an empty string.
            CommonFunctions.crashlyticsLog(e, "calculateZOI");
        }
        // The ZOI is the MD5 hex digest of the RSA signature bytes, not of the input text.
        return getMd5(podpisano);
    }

    /**
     * Runs getCertData off the main thread and hands the result, which may be null, back on the UI
     * thread through the listener.
     */
    public static class GetCertData extends AsyncTask<Void, Void, FiscalSchemaSI.CertData> {

        private ProgressDialog mDialog;
        private Context mContext;
        private GetCertDataListener mGetCertDataListener;
        public interface GetCertDataListener {
            void onCertDataReceived(FiscalSchemaSI.CertData response);
        }

        public GetCertData(Context context, GetCertDataListener listener) {
            mContext = context;
            mGetCertDataListener = listener;
            // The dialog is created here, shown in onPreExecute and dismissed in onPostExecute, so
            // it stays visible for the whole lookup.
            mDialog = new ProgressDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            if (mDialog != null) {
                mDialog.setMessage(mContext.getString(R.string.dialog_preparing_data));
                mDialog.show();
            }
        }

        @Override
        protected FiscalSchemaSI.CertData doInBackground(Void... params) {
            try {
                // getCertData already catches its own failures; this catch only logs anything that
                // still escapes.
                return getCertData(mContext);
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "ATGetCertData");
            }
            return null;
        }

        @Override
        protected void onPostExecute(FiscalSchemaSI.CertData response) {
            super.onPostExecute(response);
            // The dialog is dismissed before the listener runs, so the callback can open new UI
            // without the progress dialog on top.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (mGetCertDataListener != null) {
                mGetCertDataListener.onCertDataReceived(response);
            }
        }
    }
}
