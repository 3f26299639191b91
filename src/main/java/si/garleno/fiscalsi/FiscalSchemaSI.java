/*
 * Defines the plain data classes whose public fields form the JSON bodies of fiscal messages:
 * business premise registration, single invoices, invoice lists and sales book entries, along with
 * their responses. Each request or response is wrapped in a *Token class whose single field
 * carries the message name, so the JSON gets one top-level key such as "InvoiceRequest". Dates are
 * kept as preformatted strings, and the setters turn a Date into either "yyyy-MM-dd" or
 * "yyyy-MM-dd'T'HH:mm:ss" using the device's default time zone. CertData is the odd one out: it
 * holds the signing material that SecuritySI loads and then uses.
 */
package si.garleno.fiscalsi;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FiscalSchemaSI {

    /**
     * Holds a finished signed token string, which SecuritySI.getSignedToken builds and returns
     * through toString.
     */
    public static class Token {
        public String token;
        public Token (String tokenValue) {
            token = tokenValue;
        }
        public String toString() {
            return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
        }
    }

    // Fiscal certificate data
    public static class CertData {
        /**
         * All fields are filled by SecuritySI.getCertData from the KeyChain entry of the
         * configured alias; a CertData is only returned there once the private key is set.
         */
        private String _alias;
        private String _subjectName;
        private String _issuerName;
        private BigInteger _serial;
        /**
         * Stays 0 when no subject part of the form OU= followed by eight digits is found.
         */
        private int _tax_number;
        /**
         * Required by SecuritySI.getSignedToken and calculateZOI, which both initialise an RSA
         * Signature with it.
         */
        private PrivateKey _privateKey;

        public String get_alias() {
            return _alias;
        }

        public void set_alias(String _alias) {
            this._alias = _alias;
        }

        public String get_subjectName() {
            return _subjectName;
        }

        public void set_subjectName(String _subjectName) {
            this._subjectName = _subjectName;
        }

        public String get_issuerName() {
            return _issuerName;
        }

        public void set_issuerName(String _issuerName) {
            this._issuerName = _issuerName;
        }

        public BigInteger get_serial() {
            return _serial;
        }

        public void set_serial(BigInteger _serial) {
            this._serial = _serial;
        }

        public int get_tax_number() {
            return _tax_number;
        }

        public void set_tax_number(int _tax_number) {
            this._tax_number = _tax_number;
        }

        public PrivateKey get_privateKey() { return _privateKey; }

        public void set_privateKey(PrivateKey privateKey) { this._privateKey = privateKey; }

    }

    // Error
    public static class ErrorType {
        public String ErrorCode;
        public String ErrorMessage;
        public ErrorType () {}
        /**
         * Builds a locally created error: ErrorCode takes the fixed value "Custom" and the text
         * goes into ErrorMessage; the no-argument constructor leaves both fields null.
         */
        public ErrorType (String message) {
            ErrorCode = "Custom";
            ErrorMessage = message;
        }
    }

    public static class SoftwareSupplierType {
        public Integer TaxNumber;
        public String NameForeign;
        public SoftwareSupplierType (int taxNumber) {
            TaxNumber = taxNumber;
            // Gson leaves null fields out by default, so under default settings no NameForeign key
            // is written.
            NameForeign = null;
        }
    }

    /**
     * Z is the only constant, so a ClosingTag can only be Z or left null.
     */
    public enum ClosingTagType {
        Z
    }

    public enum OtherPremiseType {
        A,
        B,
        C
    }

    public static class BPIdentifierType {
        /**
         * Holds the address and property numbers of a fixed premise; PremiseType is the A/B/C
         * alternative.
         */
        public RealEstateBPType RealEstateBP;
        public OtherPremiseType PremiseType;
    }

    public static class RealEstateBPType {
        public AddressType Address;
        public PropertyIDType PropertyID;
    }

    public static class AddressType {
        public String City;
        public String Street;
        public String HouseNumber;
        public String HouseNumberAdditional;
        public String Community;
        public String PostalCode;
    }

    public static class PropertyIDType {
        public int BuildingNumber;
        public int BuildingSectionNumber;
        public int CadastralNumber;
    }

    /**
     * Gson takes the field name as the JSON key, so this wrapper serializes as
     * {"BusinessPremiseRequest":{...}}; the other *Token classes follow the same pattern.
     */
    public static class BusinessPremiseRequestToken {
        public BusinessPremiseRequest BusinessPremiseRequest;
        public BusinessPremiseRequestToken (BusinessPremiseRequest businessPremiseRequest) {
            BusinessPremiseRequest = businessPremiseRequest;
        }
    }

    public static class BusinessPremiseRequest {
        public HeaderType Header;
        public BusinessPremiseType BusinessPremise;
    }

    public static class BusinessPremiseType {
        public String BusinessPremiseID;
        public int TaxNumber;
        public List<SoftwareSupplierType> SoftwareSupplier;
        public String SpecialNotes;
        public BPIdentifierType BPIdentifier;
        /**
         * Kept as a string so the date-only format set by setValidityDate is written exactly as
         * formatted.
         */
        public String ValidityDate;
        public ClosingTagType ClosingTag;

        public void setValidityDate(Date ValidityDate) {
            // Uses a date-only pattern, without a time part; the date is taken in the device's
            // default time zone.
            this.ValidityDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(ValidityDate);
        }
    }

    public static class HeaderType {
        /**
         * Every new HeaderType gets a fresh random UUID, so two requests that share one header
         * object also share one MessageID.
         */
        public String MessageID = UUID.randomUUID().toString();
        public String DateTime;
        public void setDateTime (Date DateTime) {
            this.DateTime = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)).format(DateTime);
        }
        public HeaderType () {
            // Stamps the header with the time of construction, so a header built well before it is
            // sent still carries that earlier time.
            setDateTime(Calendar.getInstance().getTime());
        }
    }

    public static class BusinessPremiseResponseToken {
        public BusinessPremiseResponse BusinessPremiseResponse;
        public BusinessPremiseResponseToken (BusinessPremiseResponse businessPremiseResponse) {
            BusinessPremiseResponse = businessPremiseResponse;
        }
    }

    public static class BusinessPremiseResponse {
        public HeaderResponseType Header;
        public ErrorType Error;
    }

    public static class HeaderResponseType {
        /**
         * Left as received strings; nothing here parses them back into dates.
         */
        public String DateTime;
        public String MessageID;
    }

    public static class InvoiceRequestToken {
        public InvoiceRequest InvoiceRequest;
        public InvoiceRequestToken (InvoiceRequest invoiceRequest) {
            InvoiceRequest = invoiceRequest;
        }
    }

    public static class InvoiceRequest {
        public HeaderType Header;
        public InvoiceType Invoice;
    }

    public static class InvoiceResponse {
        public HeaderResponseType Header;
        public ErrorType Error;
        public String UniqueInvoiceID;
    }

    public static class InvoiceResponseToken {
        public InvoiceResponse InvoiceResponse;
        public InvoiceResponseToken (InvoiceResponse invoiceResponse) {
            InvoiceResponse = invoiceResponse;
        }
    }

    public static class InvoiceType {
        /**
         * Boxed types allow null, and Gson skips nulls by default, so these keys can be left out;
         * the primitive TaxNumber below is always written, as 0 when unset.
         */
        public Boolean SubsequentSubmit;
        public String CustomerVATNumber;
        public String SpecialNotes;
        public IdentifierType InvoiceIdentifier;
        public String IssueDateTime;
        public BigDecimal InvoiceAmount;
        public BigDecimal PaymentAmount;
        public BigDecimal ReturnsAmount;
        public int TaxNumber;
        public Integer OperatorTaxNumber;
        public String ProtectedID;
        public Boolean ForeignOperator;
        public NumberingStructureType NumberingStructure;
        public List<InvoiceTypeReferenceSalesBook> ReferenceSalesBook;
        public List<InvoiceTypeReferenceInvoice> ReferenceInvoice;
        public List<TaxesPerSellerType> TaxesPerSeller;

        public void setIssueDateTime(Date IssueDateTime) {
            // SecuritySI.calculateZOI parses this string back with the same
            // "yyyy-MM-dd'T'HH:mm:ss" pattern, so changing the format here breaks that parse.
            this.IssueDateTime = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)).format(IssueDateTime);
        }
    }

    public static class IdentifierType implements Serializable {
        public String InvoiceNumber;
        public String BusinessPremiseID;
        public String ElectronicDeviceID;
    }

    /**
     * NumberingStructure allows only B or C, or null to leave it out.
     */
    public enum NumberingStructureType { B, C }

    public static class InvoiceTypeReferenceSalesBook {
        public SalesBookIdentifierType ReferenceSalesBookIdentifier;
        public String ReferenceSalesBookIssueDate;

        public void setReferenceSalesBookIssueDate(Date ReferenceSalesBookIssueDate) {
            // Invoice sales-book references carry a full date-time, whereas
            // SalesBookTypeReferenceSalesBook formats the same kind of field as a date only.
            this.ReferenceSalesBookIssueDate = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)).format(ReferenceSalesBookIssueDate);
        }
    }

    public static class SalesBookIdentifierType {
        public String SetNumber;
        public String SerialNumber;
        public String InvoiceNumber;
    }

    public static class InvoiceTypeReferenceInvoice {
        public IdentifierType ReferenceInvoiceIdentifier;
        public String ReferenceInvoiceIssueDateTime;

        public void setReferenceInvoiceIssueDateTime(Date ReferenceInvoiceIssueDateTime) {
            // This is the only date setter that accepts null: it clears the field, while
            // SimpleDateFormat.format throws on null in the other setters.
            if (ReferenceInvoiceIssueDateTime != null) {
                this.ReferenceInvoiceIssueDateTime = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)).format(ReferenceInvoiceIssueDateTime);
            } else {
                this.ReferenceInvoiceIssueDateTime = null;
            }
        }
    }

    public static class TaxesPerSellerType {
        public Integer SellerTaxNumber;
        public BigDecimal NontaxableAmount;
        public BigDecimal SpecialTaxRulesAmount;
        public BigDecimal ReverseVATTaxableAmount;
        public List<VATType> VAT;
        public BigDecimal ExemptVATTaxableAmount;
        public BigDecimal OtherTaxesAmount;
        public List<FlatRateCompensationType> FlatRateCompensation;
    }

    public static class VATType {
        public BigDecimal TaxableAmount;
        public BigDecimal TaxRate;
        public BigDecimal TaxAmount;
    }

    public static class FlatRateCompensationType {
        public BigDecimal FlatRateRate;
        public BigDecimal FlatRateTaxableAmount;
        public BigDecimal FlatRateAmount;
    }

    public static class SalesBookType {
        public String BusinessPremiseID;
        public SalesBookIdentifierType SalesBookIdentifier;
        public String IssueDate;
        public String SpecialNotes;
        public String CustomerVATNumber;
        public int TaxNumber;
        public BigDecimal InvoiceAmount;
        public BigDecimal PaymentAmount;
        public BigDecimal ReturnsAmount;
        public List<SalesBookTypeReferenceSalesBook> ReferenceSalesBook;
        public List<SalesBookTypeReferenceInvoice> ReferenceInvoice;
        public List<TaxesPerSellerType> TaxesPerSeller;

        public void setIssueDate(Date IssueDate) {
            // Sales book entries use the date-only pattern, unlike InvoiceType's issue date-time.
            this.IssueDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(IssueDate);
        }
    }

    public static class SalesBookTypeReferenceSalesBook {
        public SalesBookIdentifierType ReferenceSalesBookIdentifier;
        public String ReferenceSalesBookIssueDate;

        public void setReferenceSalesBookIssueDate(Date ReferenceSalesBookIssueDate) {
            // Date-only pattern, matching SalesBookType.IssueDate.
            this.ReferenceSalesBookIssueDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(ReferenceSalesBookIssueDate);
        }
    }

    public static class SalesBookTypeReferenceInvoice {
        public IdentifierType ReferenceInvoiceIdentifier;
        public String ReferenceInvoiceIssueDateTime;

        public void setReferenceInvoiceIssueDateTime(Date ReferenceInvoiceIssueDateTime) {
            // Unlike InvoiceTypeReferenceInvoice, this setter has no null check, so a null date
            // throws here.
            this.ReferenceInvoiceIssueDateTime = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)).format(ReferenceInvoiceIssueDateTime);
        }
    }

    /**
     * The invoice-list classes are package-private and can be used only from within
     * si.garleno.fiscalsi.
     */
    static class InvoiceListRequestToken {
        public InvoiceListRequest InvoiceListRequest;
        public InvoiceListRequestToken (InvoiceListRequest invoiceListRequest) {
            InvoiceListRequest = invoiceListRequest;
        }
    }

    static class InvoiceListRequest {
        public HeaderType Header;
        public InvoiceList InvoiceList;
    }

    static class InvoiceList {
        public LinkedList<RecordInfo> RecordInfo;
        public InvoiceList () {
            // Starts as an empty list so that records can be appended without a null check.
            RecordInfo = new LinkedList<>();
        }
    }

    static class RecordInfo {
        public int RecordNumber;
        public InvoiceType Invoice;
        /**
         * Pairs a caller-chosen record number with one invoice; RecordReply carries a RecordNumber
         * field of the same name.
         */
        public RecordInfo (int recordNumber, InvoiceType invoice) {
            RecordNumber = recordNumber;
            Invoice = invoice;
        }
    }

    static class InvoiceListResponse {
        public HeaderResponseType Header;
        public ErrorType Error;
        /**
         * Filled from the response; it may be null when the reply has no records.
         */
        public LinkedList<RecordReply> RecordReply;
    }

    static class InvoiceListResponseToken {
        public InvoiceListResponse InvoiceListResponse;
        public InvoiceListResponseToken (InvoiceListResponse invoiceListResponse) {
            InvoiceListResponse = invoiceListResponse;
        }
    }

    static class RecordReply {
        public int RecordNumber;
        public String ProtectedID;
        public String UniqueInvoiceID;
    }

    static class InvoiceListReply {
        /**
         * Holds just a reply list, with the same element type as InvoiceListResponse.RecordReply.
         */
        public LinkedList<RecordReply> RecordReply;
    }

}
