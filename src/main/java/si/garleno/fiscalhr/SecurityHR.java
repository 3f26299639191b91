/*
 * Reads the fiscal signing certificate from the Android KeyChain under the alias kept in
 * preferences, and derives the invoice protection code. getCertData builds a CertData from the
 * chain's first certificate and its private key. It returns null when the alias is empty, the key
 * or chain cannot be read, or anything throws. GetCertData runs it off the main thread behind a
 * progress dialog and hands the result to a listener. calculateZastKod then needs that key and a
 * RacunType whose DatVrijeme follows the RacunType.setDatVrijeme pattern.
 */
package si.garleno.fiscalhr;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import si.garleno.R;
import si.garleno.supportclasses.CommonFunctions;

public class SecurityHR {
    /**
     * Blocks on KeyChain calls, so it belongs on a worker thread such as GetCertData's. Failures
     * are logged rather than thrown. A returned CertData always has a private key and a serial
     * number, plus an issuer name when the certificate has one.
     */
    public static FiscalSchemaHR.CertData getCertData(Context context)
    {
        try {
            FiscalSchemaHR.CertData certData = new FiscalSchemaHR.CertData();
            String alias = UtilFiscalHR.getFiscalCertificateAlias(context);
            certData.set_alias(alias);
            if (certData.get_alias() == null || certData.get_alias().isEmpty())
            {
                return null;
            }

            PrivateKey privateKey = null;
            try {
                // The alias is read from preferences again rather than taken from the local
                // variable. A KeyChain failure is logged and leaves the key null, which is
                // rejected only after the chain has been read.
                privateKey = KeyChain.getPrivateKey(context, UtilFiscalHR.getFiscalCertificateAlias(context));
            } catch (KeyChainException | InterruptedException e) {
                CommonFunctions.crashlyticsLog(e, "getPrivateKey");
            }
            certData.set_privateKey(privateKey);
            X509Certificate[] chain = null;
            try {
                chain = KeyChain.getCertificateChain(context, UtilFiscalHR.getFiscalCertificateAlias(context));
            } catch (KeyChainException | InterruptedException e) {
                CommonFunctions.crashlyticsLog(e, "getCertificateChain");
            }
            // Without a chain the method falls through to the final null, even when the key was
            // found.
            if (chain != null && chain.length > 0)
            {
                X509Certificate certificate = chain[0];
                if (certificate.getSubjectDN() != null)
                {
                    List<String> itemList = new ArrayList<String>(Arrays.asList(certificate.getSubjectDN().getName().split(Pattern.quote(","))));
                    certData.set_subjectName(certificate.getSubjectDN().getName());
                    // tax number is the digits following "HR" in the organization field
                    for (String currItem: itemList)
                    {
                        // Requires more than 13 characters, that is the O= prefix plus at least
                        // 12. For O=X HR12345678901 the text after the last HR is 12345678901 and
                        // is kept. An item without HR gives lastIndexOf -1, so the substring
                        // starts at index 1, keeps the = sign and fails the digit check.
                        if (currItem != null && currItem.startsWith("O=") && currItem.length() > 13)
                        {
                            String temp = currItem.substring(currItem.lastIndexOf("HR") + 2);
                            if (TextUtils.isDigitsOnly(temp))
                            {
                                certData.set_tax_number(temp);
                                break;
                            }
                        }
                    }
                }
                // The subject is parsed before this check, but a missing key still discards the
                // whole result.
                if (certData.get_privateKey() == null)
                {
                    return null;
                }
                if (certData.get_privateKey() != null) {

                    if (certificate.getIssuerDN() != null) {
                        certData.set_issuerName(certificate.getIssuerDN().getName());
                    }
                    certData.set_serial(certificate.getSerialNumber());
                    return certData;
                }

            }


        } catch (Exception ex)
        {
            // Any other exception is logged and yields null.
            CommonFunctions.crashlyticsLog(ex, "getCertData");
        }

        return null;
    }

    /**
     * Builds the signed text by plain concatenation with no separators, in this order: Oib,
     * invoice time with a space instead of the T, BrOznRac, OznPosPr, OznNapUr, IznosUkupno. So
     * Oib 111, BrRac parts 1, 123 and 1, and total 12.50 give 111, then the time, then 1123112.50.
     * Returns the MD5 hex of the SHA1withRSA signature, or null when signing fails.
     */
    public static String calculateZastKod(FiscalSchemaHR.RacunType racun, FiscalSchemaHR.CertData certData) {

        String oib = racun.Oib;
        String medjurezultat = oib;

        String dat_vrij = null;
        try {
            Date def_date = new SimpleDateFormat("dd.MM.yyyy'T'HH:mm:ss",
                    Locale.US).parse(racun.DatVrijeme);
            SimpleDateFormat format = new SimpleDateFormat(
                    "dd.MM.yyyy HH:mm:ss", Locale.US);
            dat_vrij = format.format(def_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If DatVrijeme did not parse, dat_vrij is null and the text "null" is appended, as it is
        // for any null field below.
        medjurezultat = medjurezultat + dat_vrij;

        String bor = racun.BrRac.BrOznRac;
        medjurezultat = medjurezultat + bor;

        String opp = racun.BrRac.OznPosPr;
        medjurezultat = medjurezultat + opp;

        String onu = racun.BrRac.OznNapUr;
        medjurezultat = medjurezultat + onu;

        String uir = racun.IznosUkupno;
        medjurezultat = medjurezultat + uir;

        byte[] potpisano = null;
        try {
            Signature biljeznik = Signature.getInstance("SHA1withRSA");
            biljeznik.initSign(certData.get_privateKey());
            // The text is encoded with the platform default charset.
            biljeznik.update(medjurezultat.getBytes());
            potpisano = biljeznik.sign();
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "calculateZastKod");
        }

        // If signing failed, potpisano is null and the result is null.
        if (potpisano == null) {
            return null;
        }
        String md5 = getMd5(potpisano);

        return md5;

    }

    /**
     * Returns 32 lowercase hex characters, two per byte: masking with 0xFF turns byte -1 into ff,
     * and byte 10 gives a, padded to 0a. Returns an empty string for null input or when MD5 is
     * unavailable.
     */
    private static String getMd5(byte[] input) {

        if (input == null)
        {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input);
            byte[] messageDigest = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            CommonFunctions.crashlyticsLog(e, "FiscalHrGetMd5");
        }
        return "";
    }

    /**
     * Runs getCertData on a background thread. The dialog is built in the constructor and is shown
     * and dismissed in the callbacks that AsyncTask runs on the main thread, so the context must
     * be able to show a dialog.
     */
    public static class GetCertData extends AsyncTask<Void, Void, FiscalSchemaHR.CertData> {

        public interface GetCertDataListener
        {
            void onCertDataReceived(FiscalSchemaHR.CertData certData);
        }

        private Context mContext;
        private ProgressDialog mDialog;
        private GetCertDataListener mGetCertDataListener;

        public GetCertData(Context context, GetCertDataListener getCertDataListener)
        {
            mContext = context;
            mGetCertDataListener = getCertDataListener;
            mDialog = new ProgressDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            if (mDialog != null)
            {
                mDialog.setMessage(mContext.getString(R.string.dialog_preparing_data));
                mDialog.show();
            }
        }

        @Override
        protected FiscalSchemaHR.CertData doInBackground(Void... params) {
            try
            {
                // getCertData already logs its own failures; this catch covers anything that
                // escapes it, and either way the listener receives null.
                return getCertData(mContext);
            }
            catch (Exception ex)
            {
                CommonFunctions.crashlyticsLog(ex, "ATGetCertData");
                return null;
            }

        }

        @Override
        protected void onPostExecute(FiscalSchemaHR.CertData response) {
            super.onPostExecute(response);

            // The dialog is closed before the listener runs, and the listener is called with null
            // when no usable certificate was found.
            if (mDialog != null && mDialog.isShowing())
            {
                mDialog.dismiss();
            }

            if (mGetCertDataListener != null)
            {
                mGetCertDataListener.onCertDataReceived(response);
            }
        }
    }
}
