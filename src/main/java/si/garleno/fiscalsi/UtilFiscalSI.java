/*
 * Turns app documents into signed fiscal request tokens and derives the printable code for a
 * receipt. Each token method wraps a premise, invoice or invoice list in a request with a fresh
 * header, serializes it with Gson and passes the JSON to SecuritySI for signing. getInvoiceType
 * maps a Document and User onto an InvoiceType. It also writes the company tax number and, when
 * missing, the protected ID (ZOI) back onto the document's HeadFiscalSi, which the print-code
 * methods later read. The certificate alias and business premise ID are kept in default shared
 * preferences, and isCertDataValid checks both.
 */
package si.garleno.fiscalsi;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import si.garleno.domain.Document;
import si.garleno.domain.HeadFiscalSi;
import si.garleno.domain.Position;
import si.garleno.domain.User;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Fiscal Slovenia specific utility functions
 */
public class UtilFiscalSI
{
    /**
     * Builds a BusinessPremiseRequest with a new HeaderType and returns the token that
     * SecuritySI.getSignedToken makes from the serialized wrapper. The invoice and batch methods
     * below follow the same steps with their own request types.
     */
    public static String getJsonTokenForPremise(FiscalSchemaSI.BusinessPremiseType premise, FiscalSchemaSI.CertData certData)
    {
        //Create fiscal token JSON from premise
        FiscalSchemaSI.BusinessPremiseRequest bpRequest = new FiscalSchemaSI.BusinessPremiseRequest();
        bpRequest.Header = new FiscalSchemaSI.HeaderType();
        bpRequest.BusinessPremise = premise;
        String payload = new Gson().toJson(new FiscalSchemaSI.BusinessPremiseRequestToken(bpRequest));
        return SecuritySI.getSignedToken(payload, certData);
    }


    public static String getJsonTokenForInvoice(FiscalSchemaSI.InvoiceType invoice, FiscalSchemaSI.CertData certData)
    {
        //Create fiscal token JSON from invoice
        FiscalSchemaSI.InvoiceRequest invoiceRequest = new FiscalSchemaSI.InvoiceRequest();
        invoiceRequest.Header = new FiscalSchemaSI.HeaderType();
        invoiceRequest.Invoice = invoice;
        String payload = new Gson().toJson(new FiscalSchemaSI.InvoiceRequestToken(invoiceRequest));
        return SecuritySI.getSignedToken(payload, certData);
    }

    public static String getJsonTokenForInvoiceBatch(FiscalSchemaSI.InvoiceList invoiceList, FiscalSchemaSI.CertData certData)
    {
        //Create fiscal token JSON from invoice list
        FiscalSchemaSI.InvoiceListRequest invoiceRequest = new FiscalSchemaSI.InvoiceListRequest();
        invoiceRequest.Header = new FiscalSchemaSI.HeaderType();
        invoiceRequest.InvoiceList = invoiceList;
        String payload = new Gson().toJson(new FiscalSchemaSI.InvoiceListRequestToken(invoiceRequest));
        return SecuritySI.getSignedToken(payload, certData);
    }


    /**
     * Returns an empty string when nothing is stored, so callers such as isCertDataValid can test
     * isEmpty without a null check.
     */
    public static String getFiscalCertificateAlias(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_fiscal_si_p_certificate_alias","");
    }


    /**
     * A null value is stored as an empty string to keep the getter's empty-means-unset rule.
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void setFiscalCertificateAlias(String value, Context context)
    {
        if(value == null) value = "";
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_fiscal_si_p_certificate_alias", value).apply();
    }


    public static String getBusinessPremiseId(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_fiscal_si_p_business_premise_id","");
    }


    /**
     * Null is normalised to an empty string, matching setFiscalCertificateAlias.
     */
    public static void setBusinessPremiseId(String value, Context context)
    {
        if(value == null) value = "";
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_fiscal_si_p_business_premise_id", value).apply();
    }


    /**
     * Returns a new one-element list each call, holding a supplier built from
     * IFC.GARLENO_TAX_NUMBER.
     */
    public static List<FiscalSchemaSI.SoftwareSupplierType> getGARLENOAsSoftwareSupplierType()
    {
        List<FiscalSchemaSI.SoftwareSupplierType> sstList = new ArrayList<>();
        FiscalSchemaSI.SoftwareSupplierType sst = new FiscalSchemaSI.SoftwareSupplierType(IFC.GARLENO_TAX_NUMBER);
        sstList.add(sst);

        return sstList;
    }


    /**
     * Returns null if the document, its head, its price sums, its fiscal head or the cert data is
     * missing. Otherwise it fills the invoice and, as side effects, stores the company tax number
     * and possibly the ZOI on the fiscal head.
     */
    public static FiscalSchemaSI.InvoiceType getInvoiceType(Document document, User user, FiscalSchemaSI.CertData certData)
    {
        if(document == null || document.get_head() == null || document.get_head().getPriceSumValues() == null || document.get_headFiscalSi() == null || certData == null)
        {
            return null;
        }

        FiscalSchemaSI.InvoiceType inv = new FiscalSchemaSI.InvoiceType();
        inv.TaxNumber = certData.get_tax_number();
        // Stored here so the print-code methods can later build the code without cert data.
        document.get_headFiscalSi().set_companyTaxNumber(String.valueOf(inv.TaxNumber));
        inv.setIssueDateTime(document.get_headFiscalSi().get_issueDT());
        inv.NumberingStructure = FiscalSchemaSI.NumberingStructureType.B;

        FiscalSchemaSI.IdentifierType idType = new FiscalSchemaSI.IdentifierType();
        idType.BusinessPremiseID = document.get_headFiscalSi().get_businessPremise();
        idType.ElectronicDeviceID = document.get_headFiscalSi().get_electronicDevice();
        idType.InvoiceNumber = document.get_headFiscalSi().get_invoiceNumber();
        inv.InvoiceIdentifier = idType;

        // CustomerVATNumber stays unset for a missing customer or a null or empty tax number.
        if(document.get_head().get_customer() != null && document.get_head().get_customer().get_taxNumber() != null && !document.get_head().get_customer().get_taxNumber().isEmpty())
        {
            inv.CustomerVATNumber = document.get_head().get_customer().get_taxNumber();
        }

        //Calculate returns amount
        BigDecimal returnsAmount = null;
        // Sums only negative position totals. It stays null when there are none, so ReturnsAmount
        // is omitted. For totals 10.00, -3.50 and -1.25, returnsAmount is -4.75.
        if (document.get_positions() != null)
        {
            for (Position currPos : document.get_positions())
            {
                if (currPos.getPriceCalculatedValues() != null && currPos.getPriceCalculatedValues().get_totalPriceForPay() != null && currPos.getPriceCalculatedValues().get_totalPriceForPay().compareTo(BigDecimal.ZERO) < 0)
                {
                    if(returnsAmount == null) returnsAmount = BigDecimal.ZERO;
                    returnsAmount = returnsAmount.add(currPos.getPriceCalculatedValues().get_totalPriceForPay());
                }
            }
        }

        // Rounded half-up to two decimals, so 12.345 becomes 12.35.
        if(document.get_head().getPriceSumValues().get_sumPriceForPay() != null)
        {
            inv.InvoiceAmount = document.get_head().getPriceSumValues().get_sumPriceForPay().setScale(2, RoundingMode.HALF_UP);
        }

        if(returnsAmount != null)
        {
            inv.ReturnsAmount = returnsAmount.setScale(2, RoundingMode.HALF_UP);
        }

        // Returns are negative, so subtracting them raises the amount: a sum of 5.25 with
        // ReturnsAmount -4.75 gives a PaymentAmount of 10.00.
        BigDecimal paymentAmount = document.get_head().getPriceSumValues().get_sumPriceForPay();
        if(inv.ReturnsAmount != null) paymentAmount = paymentAmount.subtract(inv.ReturnsAmount);
        if(paymentAmount != null)
        {
            inv.PaymentAmount = paymentAmount.setScale(2, RoundingMode.HALF_UP);
        }


        // Builds one seller entry with one VAT line per tax-rate key. TaxableAmount is looked up
        // in taxBaseValues under the same rate and is not rescaled, while TaxAmount is rounded to
        // two decimals.
        if(document.get_head().getPriceSumValues().get_taxValues().size() > 0)
        {
            FiscalSchemaSI.TaxesPerSellerType currSeller = new FiscalSchemaSI.TaxesPerSellerType();

            for (Map.Entry<BigDecimal, BigDecimal> kvp : document.get_head().getPriceSumValues().get_taxValues().entrySet())
            {
                if (currSeller.VAT == null) currSeller.VAT = new ArrayList<>();
                FiscalSchemaSI.VATType currVat = new FiscalSchemaSI.VATType();
                currVat.TaxRate = kvp.getKey();
                currVat.TaxableAmount = document.get_head().getPriceSumValues().get_taxBaseValues().get(kvp.getKey());
                if (kvp.getValue() != null)
                {
                    currVat.TaxAmount = kvp.getValue().setScale(2, RoundingMode.HALF_UP);
                }
                currSeller.VAT.add(currVat);
            }

            List<FiscalSchemaSI.TaxesPerSellerType> tpst = new ArrayList<>();
            tpst.add(currSeller);
            inv.TaxesPerSeller = tpst;
        }
        else
        {
            // With no tax values, the invoice still gets one seller entry, left empty.
            FiscalSchemaSI.TaxesPerSellerType currSeller = new FiscalSchemaSI.TaxesPerSellerType();
            List<FiscalSchemaSI.TaxesPerSellerType> tpst = new ArrayList<>();
            tpst.add(currSeller);
            inv.TaxesPerSeller = tpst;
        }



        // A tax number of "0" marks a foreign operator. A digits-only value is parsed into
        // OperatorTaxNumber. Any other value leaves both fields unset.
        if(user != null && user.get_taxNumber() != null)
        {
            if (user.get_taxNumber().equals("0"))
            {
                inv.ForeignOperator = true;
            }
            else if (TextUtils.isDigitsOnly(user.get_taxNumber()))
            {
                inv.OperatorTaxNumber = Integer.parseInt(user.get_taxNumber());
            }
        }

        // The ZOI is computed once from the invoice built so far and cached on the fiscal head, so
        // later calls for the same document reuse the stored value instead of recomputing it.
        if(document.get_headFiscalSi().get_zoi() != null)
        {
            inv.ProtectedID = document.get_headFiscalSi().get_zoi();
        }
        else
        {
            inv.ProtectedID = SecuritySI.calculateZOI(inv, certData);
            document.get_headFiscalSi().set_zoi(inv.ProtectedID);
        }

        // Only a stored flag of exactly 1 marks a subsequent submit; null and every other value
        // give false.
        inv.SubsequentSubmit = document.get_headFiscalSi().get_subsequentSubmit() != null && document.get_headFiscalSi().get_subsequentSubmit() == 1;

        inv.ReferenceSalesBook = null;
        inv.SpecialNotes = null;


        return inv;
    }


    /**
     * Computes synchronously when a company tax number is already stored or cert data is given.
     * Otherwise it loads cert data with the GetCertData task and computes in the callback, so the
     * print code is set later. With a null context, nothing happens.
     */
    public static void setPrintCode(HeadFiscalSi headFiscalSi, FiscalSchemaSI.CertData cd, Context context)
    {
        if(headFiscalSi != null)
        {
            if(headFiscalSi.get_companyTaxNumber() != null || cd != null)
            {
                calculatePrintCode(headFiscalSi,cd);
            }
            else
            {
                SecuritySI.GetCertData.GetCertDataListener cal = new SecuritySI.GetCertData.GetCertDataListener()
                {
                    @Override
                    public void onCertDataReceived(FiscalSchemaSI.CertData certData)
                    {
                        calculatePrintCode(headFiscalSi,certData);
                    }
                };

                if (context != null)
                {
                    SecuritySI.GetCertData getCertData = new SecuritySI.GetCertData(context, cal);
                    getCertData.execute();
                }
            }
        }
    }

    /**
     * Cert data, when present, overwrites the stored company tax number before the code is built.
     */
    private static void calculatePrintCode(HeadFiscalSi headFiscalSi, FiscalSchemaSI.CertData cd)
    {
        try {
            if (headFiscalSi != null && cd != null)
            {
                headFiscalSi.set_companyTaxNumber(String.valueOf(cd.get_tax_number()));
            }

            // If the ZOI, issue time or company tax number is missing, the print code is left
            // unchanged.
            if(headFiscalSi != null && headFiscalSi.get_zoi() != null && headFiscalSi.get_issueDT() != null && headFiscalSi.get_companyTaxNumber() != null)
            {
                StringBuilder data = new StringBuilder();
                // The hexadecimal ZOI is converted to decimal and left-padded with zeros to 39
                // characters. For example, hex "ff" becomes "255" preceded by 36 zeros.
                String decimalZOI = String.format("%1$39s", new BigInteger(headFiscalSi.get_zoi(), 16).toString()).replace(' ', '0');
                data.append(decimalZOI);
                data.append(headFiscalSi.get_companyTaxNumber());
                data.append(new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(headFiscalSi.get_issueDT()));

                int sum = 0;

                // The check digit is the sum of every digit modulo 10. For data "1234", the sum is
                // 10 and "0" is appended. Any non-digit character makes parseInt throw, which the
                // catch below logs, leaving the print code unchanged.
                for(int i = 0; i < data.length(); i++)
                {
                    sum += Integer.parseInt(String.valueOf(data.charAt(i)));
                }

                data.append(String.valueOf(sum % 10));

                headFiscalSi.set_printCode(data.toString());
            }
        }
        catch (Exception ex)
        {
            // Errors are logged under the same key as calculatePrintCode_v2 and are not rethrown.
            CommonFunctions.crashlyticsLog(ex, "fiscalSiCalcPrintCode");
        }
    }


    /**
     * Builds the same code as calculatePrintCode but needs no cert data. When no company tax
     * number is stored, it takes TaxNumber from the invoice JSON saved on the fiscal head.
     */
    public static void calculatePrintCode_v2(HeadFiscalSi headFiscalSi)
    {
        try {
            if(headFiscalSi != null && headFiscalSi.get_zoi() != null && headFiscalSi.get_issueDT() != null)
            {
                StringBuilder data = new StringBuilder();
                String decimalZOI = String.format("%1$39s", new BigInteger(headFiscalSi.get_zoi(), 16).toString()).replace(' ', '0');
                data.append(decimalZOI);

                if(headFiscalSi.get_companyTaxNumber() != null)
                {
                    data.append(headFiscalSi.get_companyTaxNumber());
                }
                else
                {
                    // Parses the saved invoice JSON and stores its tax number on the head, so
                    // later calls take the branch above.
                    FiscalSchemaSI.InvoiceType inv = new Gson().fromJson(headFiscalSi.get_invoiceJson(), FiscalSchemaSI.InvoiceType.class);
                    data.append(inv.TaxNumber);
                    headFiscalSi.set_companyTaxNumber(String.valueOf(inv.TaxNumber));
                }

                data.append(new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(headFiscalSi.get_issueDT()));

                int sum = 0;

                for(int i = 0; i < data.length(); i++)
                {
                    sum += Integer.parseInt(String.valueOf(data.charAt(i)));
                }

                data.append(String.valueOf(sum % 10));

                headFiscalSi.set_printCode(data.toString());
            }
            else
            {
                // Without a ZOI or issue time, the print code falls back to the company tax
                // number, or to an empty string when that is unset too.
                headFiscalSi.set_printCode(headFiscalSi.get_companyTaxNumber() != null ? headFiscalSi.get_companyTaxNumber() : "");
            }
        }
        catch (Exception ex)
        {
            CommonFunctions.crashlyticsLog(ex, "fiscalSiCalcPrintCode");
        }
    }




    /**
     * Both preferences must be non-empty. Their getters return an empty string when unset, so an
     * unset value counts as invalid.
     */
    public static boolean isCertDataValid(Context context)
    {
        return !UtilFiscalSI.getFiscalCertificateAlias(context).isEmpty() &&
                !UtilFiscalSI.getBusinessPremiseId(context).isEmpty();
    }


    /**
     * Accepts "0", which getInvoiceType treats as a foreign operator, or exactly eight digits.
     * Trimming is used only for the empty test, so " 1234567" fails the length-and-digits check.
     */
    public static boolean isUserTaxNumberValid(String taxNumber)
    {
        return taxNumber != null && !taxNumber.trim().isEmpty() && (taxNumber.equals("0") ||
                (taxNumber.length() == 8 && TextUtils.isDigitsOnly(taxNumber)));
    }
}
