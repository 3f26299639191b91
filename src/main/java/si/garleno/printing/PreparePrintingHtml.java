/*
 * Turns a PrintParams bundle into printable HTML. Its hex-encoded template is decoded, loaded into
 * a StringTemplate and filled with header, customer, date, per-row position, tax, fiscal, image,
 * point of sale, cash register and waste-form attributes. preparePrint calls fillAttributes, which
 * calls the position, image, point of sale and Ekotron fill methods on one template instance in a
 * fixed order. Repeated setAttribute calls on one name build the lists the template loops over.
 * Shared state is static: the context, the current PrintParams, the barcode list, three row
 * counters reset per fill, and PRINT_PRN_DATA, derived from the rendered HTML by
 * PrinterSettingsController.
 */
package si.garleno.printing;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Base64;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.antlr.stringtemplate.StringTemplate;
import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.DocumentRange;
import si.garleno.domain.ErpHeads;
import si.garleno.domain.EsotronDocument;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrinterInfo;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.domain.TicketStat;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * All fields are static, so every instance, and any fills running at the same time, share the
 * context, PRINT_PARAMS, BARCODE_LIST, the row counters and PRINT_PRN_DATA. Each new fill
 * overwrites what the previous one left. The instance methods from fillPOSAttributes on read
 * PRINT_PARAMS instead of taking parameters, so they only give meaningful output after
 * fillAttributes has stored the current bundle.
 */
public class PreparePrintingHtml {

    /**
     * Context for the private imageDir directory, the default shared preferences and the signature
     * database. Only the one-argument constructor assigns it, so an object made with the
     * no-argument constructor works with whatever context an earlier instance stored. If none was
     * ever stored, fillAttributes fails when it opens imageDir and returns an empty string.
     */
    static Context _context;
    /**
     * Database helper for signature lookups. It is created on the first signature fill from the
     * context current at that moment, then kept for the life of the process, even if a later
     * constructor stores another context.
     */
    private static DbComm _db;
    /**
     * Waste-transport document for the Ekotron form. fillAttributes reads it, but nothing in this
     * class assigns it. Because it is static, a document left here is applied again to every later
     * fill until it is set to null.
     */
    public static EsotronDocument DOKO;
    /**
     * Barcode value of each row written in the latest fill, in row order. fillAttributes replaces
     * it with an empty list before the position loop, and rows are added only when the template
     * contains a barcode image placeholder.
     */
    public static List<String> BARCODE_LIST;
    /**
     * Printer output of the latest successful fill, produced by replaceWithPrinterSequence from
     * the rendered HTML and the printer's settings. When a fill fails before that step, the value
     * from the previous fill stays.
     */
    public static String PRINT_PRN_DATA = "";
    public static boolean previewOnly = false;
    /**
     * Bundle of the fill in progress, stored at the start of fillAttributes. fillPOSAttributes,
     * fillCashRegisterAttributes and the helpers they call read it from here rather than from a
     * parameter.
     */
    public static PrintParams PRINT_PARAMS;

    private static final int BLACK = Color.BLACK;
    private static final int WHITE = Color.WHITE;

    /**
     * Label put before a serial or lot number for products whose addParam1 is 'K', and for
     * products with no addParam1 at all.
     */
    private static String sarza = "\u0160ar\u017ea: ";
    /**
     * Label put before a serial or lot number for products whose addParam1 is 'S'.
     */
    private static String serijska = "Serijska: ";
    /**
     * Middle parts of attribute names for the three row families built by
     * fillPositionInfoAttributeWithPrefix: rows with a positive amount1, rows with a negative
     * amount1, and rows with an ADR category. They give names such as
     * iPositionNegativeAmountPrice1 and iProductAdrCode.
     */
    private static String _positiveAmount = "PositiveAmount";
    private static String _negativeAmount = "NegativeAmount";
    private static String _adr = "Adr";
    /**
     * Next 1-based row number inside each family. fillAttributes sets all three to 1 before the
     * position loop, and fillPositionInfo increments a counter right after adding a row to its
     * family. Example: rows with amounts 5, -2 and 3 give PositiveAmountCounter values 1 and 2 and
     * a NegativeAmountCounter value of 1.
     */
    private static int _positionPositiveAmountCounter = 1;
    private static int _positionNegativeAmountCounter = 1;
    private static int _positionAdrCounter = 1;

    /**
     * Stores the context in the static field shared by all instances. At least one instance needs
     * to be built this way before a fill, since image files, preferences and the signature
     * database all go through that context.
     */
    public PreparePrintingHtml(Context context) {
        _context = context;
    }

    /**
     * Keeps the static context stored by an earlier one-argument construction.
     */
    public PreparePrintingHtml() {
    }


    /**
     * Returns the rendered HTML, or an empty string when a failure escapes the per-attribute
     * catches inside fillAttributes. As side effects it replaces PRINT_PARAMS, BARCODE_LIST and
     * PRINT_PRN_DATA, deletes and rewrites barcode image files in imageDir, and passes the output
     * to PrinterSettingsController's save methods.
     */
    public String preparePrint(PrintParams printParams) {

        return fillAttributes(printParams);
    }


    /**
     * Fills the template in a fixed order: header and customers; dates, notes and document
     * numbers; one row per position, lot or serial; stats rows; sums and tax rates; references and
     * replacement totals; fiscal and racun data; images; point of sale and cash register data; and
     * last the Ekotron form. Most setAttribute calls sit in their own try, so one failing
     * attribute is logged and the rest still fill. An exception outside those, such as a position
     * without a product, ends the fill in the outer catch.
     */
    private String fillAttributes(PrintParams printParams) {
        String tempErpHead;
        // New controller per fill. It is used only at the end, to save the rendered HTML and to
        // derive PRINT_PRN_DATA from it.
        PrinterSettingsController printerSettingsController = new PrinterSettingsController();
        // Stored before anything else, so the helpers called later, which read the static field,
        // see this bundle and not the previous one.
        PRINT_PARAMS = printParams;


        // The family counters are static, so they are reset here. Without this, a second print
        // would continue the numbering where the previous one stopped.
        _positionPositiveAmountCounter = 1;
        _positionNegativeAmountCounter = 1;
        _positionAdrCounter = 1;
        try {
            // Each missing part of the bundle is replaced by a freshly constructed domain object.
            // The chained getters below then work on a real object instead of throwing on null.
            Customer payer = printParams.get_payerInfo() != null ? printParams.get_payerInfo() : new Customer();
            Head head = printParams.get_head() != null ? printParams.get_head() : new Head();
            // The shipping customer is read from the head, so a head without a customer gets an
            // empty Customer and the shipping slots print from it.
            Customer customer = head.get_customer() != null ? head.get_customer() : new Customer();
            ErpHeads erpHeads = printParams.get_erpHeads() != null ? printParams.get_erpHeads() : new ErpHeads();
            List<Position> positions = printParams.get_positions() != null ? printParams.get_positions() : new ArrayList<>();
            // stats stays null when the bundle has no TicketStat or when reading its positions
            // throws. The stats section further down then adds no s* rows.
            List<Position> stats = null;
            TicketStat statsStats = printParams.get_stats();
            if (statsStats != null) {
                try {
                    stats = printParams.get_stats().get_positions();
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes");
                }
            }

            // Printer info only supplies the model name used near the end to choose printer
            // settings. An empty PrinterInfo leads to an empty model name.
            PrinterInfo printerInfo = printParams.get_printerInfo() != null ? printParams.get_printerInfo() : new PrinterInfo();
            // userTitle becomes headUser near the end, and is an empty string when the bundle has
            // none.
            String userTitle = printParams.get_userTitle() != null ? printParams.get_userTitle() : new String();

            PrinterSettingsInfo objPrinterSettings;
            // The template arrives hex-encoded. A null, empty or malformed value decodes to an
            // empty string, which yields a template without placeholders that renders as empty
            // text.
            String printTemplate = convertHtmlTemplateHexToText(printParams.get_printTemplate());
            // Anything before the first '<html' is removed. Splitting keeps only the piece between
            // the first and second occurrence, so 'xx<html>a<html>b' becomes '<html>a'. A template
            // with no '<html' at all is used unchanged.
            if (!printTemplate.startsWith("<html")) {
                try {
                    String[] content = printTemplate.split("<html");
                    if (content.length > 1) {
                        printTemplate = "<html" + content[1];
                    }
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes");
                }
            }

            // Barcode images are produced per row only when the template text mentions
            // contentBarcodeImg anywhere. Otherwise fillPositionInfo writes no image files and
            // adds nothing to BARCODE_LIST.
            Boolean barCodeSval = printTemplate.contains("contentBarcodeImg");


            // All attributes from here on accumulate on this one instance. fillPositionInfo and
            // the Ekotron fill return the object they were given, so the reassignments below keep
            // the same template.
            StringTemplate template = new StringTemplate(printTemplate);

            // Issuer slots are set to empty strings so the template renders them blank; no issuer
            // data is read from the bundle.
            insertValueInTemplate(template, "headIssuerCode", "");
            insertValueInTemplate(template, "headIssuerTitle1", "");
            insertValueInTemplate(template, "headIssuerTitle2", "");
            insertValueInTemplate(template, "headIssuerAddress", "");
            insertValueInTemplate(template, "headIssuerCity", "");
            insertValueInTemplate(template, "issuerVAT", "");

            // The billing block comes from the payer and the shipping block below from the head's
            // customer. insertValueInTemplate writes an empty string for each null field, so every
            // slot gets a value.
            insertValueInTemplate(template, "headCustBillingCode", payer.get_code());
            insertValueInTemplate(template, "headCustBillingTitle1", payer.get_name_full());
            insertValueInTemplate(template, "headCustBillingTitle2", "");
            insertValueInTemplate(template, "headCustBillingAddress", payer.get_address());
            insertValueInTemplate(template, "headCustBillingCity", payer.get_city());
            insertValueInTemplate(template, "headCustBillingPost", payer.get_post());
            insertValueInTemplate(template, "headCustBillingVATNo", payer.get_taxNumber());
            insertValueInTemplate(template, "headCustBillingCustomField1", payer.get_customField1());
            insertValueInTemplate(template, "headCustBillingCustomField2", payer.get_customField2());
            insertValueInTemplate(template, "headCustBillingCustomField3", payer.get_customField3());
            insertValueInTemplate(template, "headCustBillingCustomField4", payer.get_customField4());
            insertValueInTemplate(template, "headCustBillingCustomField5", payer.get_customField5());

            insertValueInTemplate(template, "headCustShippingCode", customer.get_code());
            insertValueInTemplate(template, "headCustShippingTitle1", customer.get_name_full());
            insertValueInTemplate(template, "headCustShippingTitle2", "");
            insertValueInTemplate(template, "headCustShippingAddress", customer.get_address());
            insertValueInTemplate(template, "headCustShippingCity", customer.get_city());
            insertValueInTemplate(template, "headCustShippingPost", customer.get_post());

            insertValueInTemplate(template, "headCustShippingCustomField1", customer.get_customField1());
            insertValueInTemplate(template, "headCustShippingCustomField2", customer.get_customField2());
            insertValueInTemplate(template, "headCustShippingCustomField3", customer.get_customField3());
            insertValueInTemplate(template, "headCustShippingCustomField4", customer.get_customField4());
            insertValueInTemplate(template, "headCustShippingCustomField5", customer.get_customField5());

            // Contact person and phone are taken from the shipping customer, not from the payer.
            insertValueInTemplate(template, "signatureHeadCustomerContactPerson", customer.get_contactPerson());
            insertValueInTemplate(template, "signatureHeadCustomerPhone", customer.get_phone());

            // The four warehouse slots share one try, so an exception on one of them leaves the
            // later ones in this group unset. Null values become empty strings.
            try {
                template.setAttribute("headSourceWarehouseCode",  head.get_sourceWarehouseCode() != null ? head.get_sourceWarehouseCode() : "");
                template.setAttribute("headSourceWarehouseName",  head.get_sourceWarehouseName() != null ? head.get_sourceWarehouseName() : "");
                template.setAttribute("headDestinationWarehouseCode", head.get_destinationWarehouseCode() != null ? head.get_destinationWarehouseCode() : "");
                template.setAttribute("headDestinationWarehouseName", head.get_destinationWarehouseName() != null ? head.get_destinationWarehouseName() : "");
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }

            insertValueInTemplate(template, "headLinkMobos", head.get_headLinkMobos());

            insertValueInTemplate(template, "headpripNote", "");

            // The creation time fills two slots: headDateTimeCreate with hours and minutes, and
            // headTimeCreate with the date only, in the dd.MM.yyyy pattern.
            insertValueInTemplate(template, "headDateTimeCreate", head.get_dTCreation(), "dd.MM.yyyy HH:mm");
            insertValueInTemplate(template, "headTimeCreate", head.get_dTCreation(), "dd.MM.yyyy");
            // clockNow and dateNow use the device clock at fill time, so a reprint shows the
            // moment of printing rather than a stored time.
            insertValueInTemplate(template, "clockNow", new Date(), "HH:mm");
            insertValueInTemplate(template, "dateNow", new Date(), "dd.MM.yyyy");


            // headClockPrint (time only) and headDTAdd1 (date and time) are both filled from the
            // last print time. headDateDelivery is filled from dTAdd1.
            insertValueInTemplate(template, "headClockPrint", head.get_dTLastPrint(), "HH:mm");
            insertValueInTemplate(template, "headDTAdd1", head.get_dTLastPrint(), "dd.MM.yyyy HH:mm");
            insertValueInTemplate(template, "headDateDelivery", head.get_dTAdd1(), "dd.MM.yyyy");

            try {
                // headDateCreate is filled from the creation date only when the fiscal bundle or
                // its issue time is missing. When an issue time exists, the fiscal block further
                // down fills the slot instead, with seconds.
                if (printParams.get_headFiscalSi() == null || printParams.get_headFiscalSi().get_issueDT() == null ) {
                insertValueInTemplate(template, "headDateCreate", head.get_dTCreation(), "dd.MM.yyyy");

                }
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }
            // headDTDueDuration is a date stored on the head; headDueDate below is computed from
            // today instead.
            insertValueInTemplate(template, "headDTDueDuration", head.get_dTDueDuration(), "dd.MM.yyyy");
            try {
                // headDueDate is today plus the payer's dueDuration in days, else the customer's,
                // else empty. Example: a dueDuration of 30 gives the date thirty days after the
                // print day, and a negative value gives a date in the past.
                Date currentDate = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(currentDate);
                if (payer != null && payer.get_dueDuration() != null) {
                    c.add(Calendar.DATE, payer.get_dueDuration());
                    insertValueInTemplate(template, "headDueDate", c.getTime(), "dd.MM.yyyy");
                }
                else if (customer.get_dueDuration() != null) {
                    c.add(Calendar.DATE, customer.get_dueDuration());
                    insertValueInTemplate(template, "headDueDate", c.getTime(), "dd.MM.yyyy");
                }
                else
                    insertValueInTemplate(template, "headDueDate", "");
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }

            try {
                // headReason stays unset for a null or empty reason, unlike most slots here, which
                // receive an empty string.
                if (head.get_reasonText() != null && !head.get_reasonText().isEmpty())
                    insertValueInTemplate(template, "headReason", head.get_reasonText());
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }

            try {
                // Notes feed two slots, headNote with the 'Opomba: ' label and
                // headNoteWithoutPrefix bare. Both stay unset for null or empty notes.
                if (head.get_notes() != null && !head.get_notes().isEmpty())
                    template.setAttribute("headNote", "Opomba: " + head.get_notes());
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }

            try {
                if (head.get_notes() != null && !head.get_notes().isEmpty())
                    template.setAttribute("headNoteWithoutPrefix", head.get_notes());
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }

            // Both document-number slots receive the same head number.
            insertValueInTemplate(template, "headInternalDocumentNo", head.get_head());
            insertValueInTemplate(template, "headMobosDocumentNo", head.get_head());
            // The ERP number is the three parts joined in the order C, B, A, and only when all
            // three exist; otherwise the slot prints empty. Example: partA '123', partB '-' and
            // partC 'RAC' give 'RAC-123'.
            tempErpHead = "";
            try {
                if (erpHeads != null && erpHeads.get_partC() != null && erpHeads.get_partB() != null && erpHeads.get_partA() != null )
                    tempErpHead = erpHeads.get_partC().concat(erpHeads.get_partB().concat(erpHeads.get_partA()));
                insertValueInTemplate(template, "headErpDocumentNo", tempErpHead);
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }

            insertValueInTemplate(template, "headCustomerOrderNumber", head.get_customerOrderNumber());
            insertValueInTemplate(template, "headPaymentMethodName", head.get_paymentMethodName());
            insertValueInTemplate(template, "headDeliveryFullName", head.get_deliveryFullName());

            insertValueInTemplate(template, "headHeadLink", head.get_headLink());

            insertValueInTemplate(template, "headDTAdv", head.get_dTAdv(), "dd.MM.yyyy");
            insertValueInTemplate(template, "headAcDoc1", head.get_acDoc1());
            insertValueInTemplate(template, "headInternalNote", head.get_internalNote());

            try {
                // The ADR total comes from the bundle; per-row ADR sums are added in
                // fillPositionInfo.
                template.setAttribute("positionsAdrSum", PRINT_PARAMS.get_adrSum() != null ? PRINT_PARAMS.get_adrSum().toString() : "");
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }


            // Clear previously generated images
            ContextWrapper cw = new ContextWrapper(_context);
            // Images of the previous fill are deleted from the app-private imageDir before new
            // ones are written, so the directory holds only this document's barcodes. saveBarcode
            // and getSavedBarcode use the same directory.
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            if (directory.isDirectory()) {
                String[] children = directory.list();
                for (int i = 0; i < children.length; i++) {
                    new File(directory, children[i]).delete();
                }
            }

            // A fresh list per fill. fillPositionInfo appends one barcode per row, in row order,
            // when barCodeSval is true.
            BARCODE_LIST = new ArrayList<String>();
            // 1-based number of the Position, not of the row. All lot and serial rows of one
            // position share it, and it advances once per position.
            int positionCounter = 1;


            for (Position p : positions)
            {

                // A position with neither lots nor serials gives one row. Otherwise it gives one
                // row per lot followed by one row per serial. Lot and serial lists that are
                // present but empty give no row at all, though the position number is still used
                // up.
                if ((p.get_lots() == null && p.get_serials() == null)) {
                    template = fillPositionInfo(template, p,  null, null, printParams, barCodeSval, positionCounter);
                }
                else {

                    if (p.get_lots() != null && p.get_lots().size() > 0) {
                        for(int k = 0; k < p.get_lots().size(); k++) {
                            template = fillPositionInfo(template, p, p.get_lots().get(k), null, printParams, barCodeSval, positionCounter);

                        }
                    }

                    if (p.get_serials() != null && p.get_serials().size() > 0) {
                        for(int k = 0; k < p.get_serials().size(); k++) {
                            template = fillPositionInfo(template, p, null, p.get_serials().get(k), printParams, barCodeSval, positionCounter);

                        }
                    }

                }
                positionCounter++;
            }

            // Adds the customer-code sums after the rows. They form their own pair of lists, so
            // this order does not affect row alignment.
            fillPositionCustomerCodeSumInfo(template,printParams.get_positionCustomerCodeSum());

            // When get_fixedAsset() equals 1, the code is followed by the asset serial in
            // parentheses if one exists; e.g. code 'V12' and serial 'S9' give 'V12 (S9)'. For
            // other values only the bare code is written.
            if (printParams.get_serviceFixedAsset() != null) {
                try {
                    if (printParams.get_serviceFixedAsset().get_fixedAsset() == 1)
                        template.setAttribute("serviceFixedAssetCode", printParams.get_serviceFixedAsset().get_code() + ((printParams.get_serviceFixedAsset().get_fixedAssetSerial() == null) ? "" : " (" + printParams.get_serviceFixedAsset().get_fixedAssetSerial() + ")" ));
                    else
                        insertValueInTemplate(template, "serviceFixedAssetCode", printParams.get_serviceFixedAsset().get_code());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes");
                }
                try {
                    // The name is passed as returned, without an empty-string default.
                    template.setAttribute("serviceFixedAssetName", printParams.get_serviceFixedAsset().get_name_full());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes");
                }
            }


            // Kasovnik stats
            if (stats != null)
                for (Position position : stats) {

                    // Each stats position appends one value to every s* list. A null product
                    // throws after sPosition has been added, and the rest of that row is logged
                    // and skipped.
                    Product product = position.get_product();

                    try {
                        template.setAttribute("sPosition", (String.valueOf(position.get_position())));
                        template.setAttribute("sName", product.get_name_full() != null ? product.get_name_full() : "");
                        template.setAttribute("sCode", product.get_code() != null ? product.get_code() : "");

                        if (String.valueOf(position.get_amount1()) != null) {
                            // Whole amounts print without decimals and others as BigDecimal text:
                            // 3.000 becomes '3', while 2.500 prints '2.500'. The whole-number test
                            // runs on a float, so it follows float precision.
                            Float amount2  = position.get_amount1().floatValue();
                            if (amount2 % 1 == 0) {
                                template.setAttribute("sAmount", String.valueOf(Math.round(amount2)) != null ? String.valueOf(Math.round(amount2)) : "");
                            }
                            else
                            {
                                template.setAttribute("sAmount", String.valueOf(position.get_amount1()) != null ? String.valueOf(position.get_amount1()) : "");
                            }
                        }

                        // sUnitAmount, sPrice2, sRabat and sTotalWithoutVAT are appended as empty
                        // strings, so each stat row still has an entry in those lists.
                        template.setAttribute("sUnit", product.get_unitTitle() != null ? product.get_unitTitle() : "");
                        template.setAttribute("sUnitAmount", "");
                        template.setAttribute("sPrice1", position.get_price1() != null ? position.get_price1().toString() : "");
                        template.setAttribute("sPrice2", "");
                        template.setAttribute("sRabat", "");
                        template.setAttribute("sVAT", product.get_tax() != null ? product.get_tax().toString() : "");
                        template.setAttribute("sTotalVAT", position.get_printAmountTax() != null ? position.get_printAmountTax().toString() : "");
                        template.setAttribute("sTotalWithoutVAT", "");

                        // The same HTML comment markers are appended for each stat row, and again
                        // for each position row in fillPositionInfo.
                        template.setAttribute("bigfontOn", "<!-- bigfontON -->");
                        template.setAttribute("bigfontOff", "<!-- bigfontOFF -->");

                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "fillAttributes");
                    }
                }

            // Stats about head
            if (printParams.get_stats() != null && printParams.get_stats().get_cashSum() != null )
                insertValueInTemplate(template, "statTotalWithVAT", printParams.get_stats().get_cashSum());

            insertValueInTemplate(template, "VATA", "");
            insertValueInTemplate(template, "VATB", "");

            // Head sums are written only when present. Unlike the discount values below, they get
            // no zero default.
            if (head.getPriceSumValues() != null && head.getPriceSumValues().get_sumTaxBase() != null)
                insertValueInTemplate(template, "headSumTaxBase",  head.getPriceSumValues().get_sumTaxBase());

            if (head.getPriceSumValues() != null && head.getPriceSumValues().get_sumTax() != null)
                insertValueInTemplate(template, "headSumTax", head.getPriceSumValues().get_sumTax());

            if (head.getPriceSumValues() != null && head.getPriceSumValues().get_sumDiscount() != null)
                insertValueInTemplate(template, "headSumDiscount", head.getPriceSumValues().get_sumDiscount());

            if (head.getPriceSumValues() != null) {
                try {
                    // Customer discount sums fall back to '0.0000' from getDecimalZeroValue, so
                    // these slots show zero rather than blank. Each has its own try and log key.
                    template.setAttribute("headDiscount1Value", head.getPriceSumValues().get_sumCustomerDiscount1() != null ? head.getPriceSumValues().get_sumCustomerDiscount1().toString() : getDecimalZeroValue());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headDiscount1Value)");
                }
                try {
                    template.setAttribute("headDiscount2Value", head.getPriceSumValues().get_sumCustomerDiscount2() != null ? head.getPriceSumValues().get_sumCustomerDiscount2().toString() : getDecimalZeroValue());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headDiscount2Value)");
                }
                try {
                    template.setAttribute("headDiscount3Value", head.getPriceSumValues().get_sumCustomerDiscount3() != null ? head.getPriceSumValues().get_sumCustomerDiscount3().toString() : getDecimalZeroValue());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headDiscount3Value)");
                }
                try {
                    template.setAttribute("headDiscount4Value", head.getPriceSumValues().get_sumCustomerDiscount4() != null ? head.getPriceSumValues().get_sumCustomerDiscount4().toString() : getDecimalZeroValue());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headDiscount4Value)");
                }
                try {
                    template.setAttribute("headDiscount5Value", head.getPriceSumValues().get_sumCustomerDiscount5() != null ? head.getPriceSumValues().get_sumCustomerDiscount5().toString() : getDecimalZeroValue());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headDiscount5Value)");
                }

                // Position discount sums go through insertValueInTemplate, so missing ones print
                // empty instead of zero.
                insertValueInTemplate(template, "headPositionDiscount1Value", head.getPriceSumValues().get_sumPositionDiscount1());
                insertValueInTemplate(template, "headPositionDiscount2Value", head.getPriceSumValues().get_sumPositionDiscount2());
                insertValueInTemplate(template, "headPositionDiscount3Value", head.getPriceSumValues().get_sumPositionDiscount3());
                insertValueInTemplate(template, "headPositionDiscount4Value", head.getPriceSumValues().get_sumPositionDiscount4());
                insertValueInTemplate(template, "headPositionDiscount5Value", head.getPriceSumValues().get_sumPositionDiscount5());

                // The positions' base sum and the two discount totals are also written without a
                // zero default.
                insertValueInTemplate(template, "headPositionSumBase", head.getPriceSumValues().get_positionSumBase());

                insertValueInTemplate(template, "headSumDocumentDiscountTotal", head.getPriceSumValues().get_sumDocumentDiscountTotal());
                insertValueInTemplate(template, "headSumPositionDiscountTotal", head.getPriceSumValues().get_sumPositionDiscountTotal());
            }



            try {
                // Head discount rates fall back to '0.0000', like the discount sums.
                template.setAttribute("headDiscount1", head.get_discount() != null ? head.get_discount().toString() : getDecimalZeroValue());
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headDiscount1)");
            }

            try {
                template.setAttribute("headDiscount2", head.get_discount2() != null ? head.get_discount2().toString() : getDecimalZeroValue());
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headDiscount2)");
            }

            try {
                template.setAttribute("headDiscount3", head.get_discount3() != null ? head.get_discount3().toString() : getDecimalZeroValue());
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headDiscount3)");
            }

            try {
                template.setAttribute("headDiscount4", head.get_discount4() != null ? head.get_discount4().toString() : getDecimalZeroValue());
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headDiscount4)");
            }

            try {
                template.setAttribute("headDiscount5", head.get_discount5() != null ? head.get_discount5().toString() : getDecimalZeroValue());
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headDiscount5)");
            }


            // Tax rows are looked up by rate. BigDecimal.valueOf(9.5) has scale one and
            // valueOf(22) scale zero. Since BigDecimal.equals compares scale, a map that looks up
            // by equals finds an entry only if its key has that same scale, so keys of 9.50 or
            // 22.00 would not match.
            BigDecimal taxKey = BigDecimal.valueOf(9.5);
            if (head.getPriceSumValues() != null && head.getPriceSumValues().get_taxBaseValues() != null) {
                try {
                    // For the 9.5 rate, a label, a colon and the base amount are set as three
                    // attributes. When that rate has no base, the value passed is null.
                    template.setAttribute("headTaxOn9_5", head.getPriceSumValues().get_taxBaseValues().get(taxKey) != null ? "DDV po stopnji 9,5% od " : null);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headTaxOn9_5)");
                }

                try {
                    template.setAttribute("colonOn9_5", head.getPriceSumValues().get_taxBaseValues().get(taxKey) != null ? ":" : null);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: colonOn9_5)");
                }
                try {
                    BigDecimal bigDecimal = BigDecimal.valueOf(9.5);
                    template.setAttribute("headTaxBaseValuesGetA", head.getPriceSumValues().get_taxBaseValues().get(bigDecimal) != null ? head.getPriceSumValues().get_taxBaseValues().get(bigDecimal).toString() : null);

                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headTaxBaseValuesGetA)");
                }

                // The same three attributes for the 22 rate; valueOf(22) and valueOf(22L) produce
                // the same key.
                taxKey = BigDecimal.valueOf(22);
                try {
                    template.setAttribute("headTaxOn22", head.getPriceSumValues().get_taxBaseValues().get(taxKey) != null ? "DDV po stopnji 22% od " : null);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headTaxOn22)");
                }
                try {
                    template.setAttribute("colonOn22", head.getPriceSumValues().get_taxBaseValues().get(taxKey) != null ? ":" : null);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: colonOn22)");
                }
                try {
                    BigDecimal bigDecimal = BigDecimal.valueOf(22L);
                    template.setAttribute("headTaxBaseValuesGetB", head.getPriceSumValues().get_taxBaseValues().get(bigDecimal) != null ? head.getPriceSumValues().get_taxBaseValues().get(bigDecimal).toString() : null);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headTaxBaseValuesGetB)");
                }
            }


            // Tax amounts per rate: GetA for 9.5 and GetB for 22, looked up the same way as the
            // base values.
            if (head.getPriceSumValues() != null && head.getPriceSumValues().get_taxValues() != null) {
                try {
                    BigDecimal bigDecimal = BigDecimal.valueOf(9.5);
                    template.setAttribute("headTaxValuesGetA", head.getPriceSumValues().get_taxValues().get(bigDecimal) != null ? head.getPriceSumValues().get_taxValues().get(bigDecimal).toString() : null);

                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headTaxValuesGetA)");
                }
                try {
                    BigDecimal bigDecimal = BigDecimal.valueOf(22L);
                    template.setAttribute("headTaxValuesGetB", head.getPriceSumValues().get_taxValues().get(bigDecimal) != null ? head.getPriceSumValues().get_taxValues().get(bigDecimal).toString() : null);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headTaxValuesGetB)");
                }
            }


            if (head.getPriceSumValues() != null && head.getPriceSumValues().get_sumPriceForPay() != null) {
                try {
                    template.setAttribute("headSumPriceForPay", head.getPriceSumValues().get_sumPriceForPay() != null ? head.getPriceSumValues().get_sumPriceForPay().toString() : "");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headSumPriceForPay)");
                }
            }

            // Footer reference
            try {
                // The bundle's reference fills two slots with the same value, footerReference and
                // printParamsReference.
                template.setAttribute("footerReference", printParams.get_reference() != null ? printParams.get_reference() : "");
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes (key: footerReference)");
            }

            try {
                template.setAttribute("printParamsReference", printParams.get_reference() != null ? printParams.get_reference() : "");
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes (key: printParamsReference)");
            }
            try {
                // headUser is the user title, empty when the bundle has none.
                template.setAttribute("headUser", userTitle);
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headUser)");
            }

            // For replacement documents, the receive and issue totals are set separately, each
            // only when that head has a pay sum.
            if (printParams.get_headReceive() != null && printParams.get_headReceive().getPriceSumValues() != null && printParams.get_headReceive().getPriceSumValues().get_sumPriceForPay() != null) {
                try {
                    template.setAttribute("headReceiveSumPriceForPay", printParams.get_headReceive().getPriceSumValues().get_sumPriceForPay().toString());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headReceiveSumPriceForPay)");
                }
            }

            if (printParams.get_headIssue() != null && printParams.get_headIssue().getPriceSumValues() != null && printParams.get_headIssue().getPriceSumValues().get_sumPriceForPay() != null) {
                try {
                    template.setAttribute("headIssueSumPriceForPay", printParams.get_headIssue().getPriceSumValues().get_sumPriceForPay().toString());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headIssueSumPriceForPay)");
                }
            }


            // With both heads, the difference slot is abs(issue − receive) as a double string;
            // e.g. issue 120.00 and receive 45.50 give '74.5'. With only the issue head it is
            // abs(issue), with only the receive head abs(receive), and with neither '0.0'. A head
            // whose sumPriceForPay is null throws inside the try and leaves the slot unset.
            if (printParams.get_headReceive() != null && printParams.get_headReceive().getPriceSumValues() != null
                    && printParams.get_headIssue() != null && printParams.get_headIssue().getPriceSumValues() != null) {
                try {
                    template.setAttribute("headReplacementDifferencePriceForPay", String.valueOf(Math.abs(printParams.get_headIssue().getPriceSumValues().get_sumPriceForPay().subtract(printParams.get_headReceive().getPriceSumValues().get_sumPriceForPay()).doubleValue())));
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headReplacementDifferencePriceForPay)");
                }
            }
            else if ((printParams.get_headReceive() == null || printParams.get_headReceive().getPriceSumValues() == null)
                    && printParams.get_headIssue() != null && printParams.get_headIssue().getPriceSumValues() != null) {
                try {
                    template.setAttribute("headReplacementDifferencePriceForPay", String.valueOf(Math.abs(printParams.get_headIssue().getPriceSumValues().get_sumPriceForPay().doubleValue())));
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headReplacementDifferencePriceForPay)");
                }
            }
            else if (printParams.get_headIssue() != null && printParams.get_headIssue().getPriceSumValues() != null) {
                try {
                    template.setAttribute("headReplacementDifferencePriceForPay", String.valueOf(Math.abs(BigDecimal.ZERO.doubleValue())));
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headReplacementDifferencePriceForPay)");
                }
            }
            else if (printParams.get_headReceive() != null && printParams.get_headReceive().getPriceSumValues() != null) {
                try {
                    template.setAttribute("headReplacementDifferencePriceForPay", String.valueOf(Math.abs(printParams.get_headReceive().getPriceSumValues().get_sumPriceForPay().doubleValue())));
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headReplacementDifferencePriceForPay)");
                }
            }
            else {
                try {
                    template.setAttribute("headReplacementDifferencePriceForPay", String.valueOf(Math.abs(BigDecimal.ZERO.doubleValue())));
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headReplacementDifferencePriceForPay)");
                }
            }

            // The invoice number is premise-device-number, e.g. 'PP1-2-45'. It is written both
            // with the 'Račun: ' label and bare, and only when all three parts exist.
            if (printParams.get_headFiscalSi() != null) {
                try {
                    if (printParams.get_headFiscalSi().get_businessPremise() != null && printParams.get_headFiscalSi().get_electronicDevice() != null && printParams.get_headFiscalSi().get_invoiceNumber() != null) {
                        template.setAttribute("headFiscalSiInvoiceNumber", "Račun: " + printParams.get_headFiscalSi().get_businessPremise() + "-" + printParams.get_headFiscalSi().get_electronicDevice() + "-" + printParams.get_headFiscalSi().get_invoiceNumber());
                        template.setAttribute("headFiscalSiInvoiceNumberWithoutPrefix", printParams.get_headFiscalSi().get_businessPremise() + "-" + printParams.get_headFiscalSi().get_electronicDevice() + "-" + printParams.get_headFiscalSi().get_invoiceNumber());
                    }
                }catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headFiscalSiInvoiceNumber)");
                }
                try {
                    // ZOI and EOR each get a labelled slot and a bare slot; a missing value passes
                    // null for both.
                    template.setAttribute("headFiscalSiZOI", printParams.get_headFiscalSi().get_zoi() != null ? "ZOI: " + printParams.get_headFiscalSi().get_zoi() : null);

                    template.setAttribute("headFiscalSiZOIWithoutPrefix", printParams.get_headFiscalSi().get_zoi() != null ? printParams.get_headFiscalSi().get_zoi() : null);
                }catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headFiscalSiZOI)");
                }
                try {
                    template.setAttribute("headFiscalSiEOR", printParams.get_headFiscalSi().get_eor() != null ? "EOR: " + printParams.get_headFiscalSi().get_eor() : null);
                    template.setAttribute("headFiscalSiEORWithoutPrefix", printParams.get_headFiscalSi().get_eor() != null ? printParams.get_headFiscalSi().get_eor() : null);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headFiscalSiEOR)");
                }
                try {
                    // When the fiscal issue time exists, it fills headDateCreate with seconds. The
                    // earlier creation-date fill was skipped in that case.
                    if (printParams.get_headFiscalSi().get_issueDT() != null) {
                        template.setAttribute("headDateCreate", null);
                    }
                    insertValueInTemplate(template, "headDateCreate", printParams.get_headFiscalSi().get_issueDT(), "dd.MM.yyyy HH:mm:ss");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headDateCreate)");
                }

                try {
                    if (printParams.get_headFiscalSi().get_numberExtraString() != null) {
                        template.setAttribute("headFiscalSiNumberExtraString", printParams.get_headFiscalSi().get_numberExtraString());
                    }
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headFiscalSiNumberExtraString)");
                }
                // The print code goes into qr_code and qrcode as text, and is also split in two.
                // OneOfTwoFiscalCode is '41' plus characters 0 to 29, and TwoOfTwoFiscalCode is
                // '42' plus characters 30 to 59. A code shorter than 30, or than 60, makes
                // substring throw, and that half is logged and not set.
                if (printParams.get_headFiscalSi().get_printCode() != null) {
                    try {
                        template.setAttribute("qr_code", printParams.get_headFiscalSi().get_printCode());
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "fillAttributes (key: qr_code)");
                    }

                    try {
                        template.setAttribute("qrcode", printParams.get_headFiscalSi().get_printCode());
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "fillAttributes (key: qrcode)");
                    }

                    try {
                        template.setAttribute("OneOfTwoFiscalCode", "41".concat(printParams.get_headFiscalSi().get_printCode().substring(0, 30)));
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "fillAttributes (key: OneOfTwoFiscalCode)");
                    }
                    try {
                        template.setAttribute("TwoOfTwoFiscalCode", "42".concat(printParams.get_headFiscalSi().get_printCode().substring(30, 60)));
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "fillAttributes (key: TwoOfTwoFiscalCode)");
                    }
                }
            }



            // The number fields get the 'Račun: ' label, or null when missing. The premise mark,
            // protection code and JIR get an empty string instead.
            if (printParams.get_racun() != null) {
                try {
                    template.setAttribute("racunOznPosPr", printParams.get_racun().get_oznPosPr() != null ? printParams.get_racun().get_oznPosPr() : "");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: racunOznPosPr)");
                }
                try {
                    template.setAttribute("racunOznNapUr", printParams.get_racun().get_oznNapUr() != null ? "Račun: " + printParams.get_racun().get_oznNapUr() : null);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: racunOznNapUr)");
                }
                try {
                    template.setAttribute("racunBrOznRac", printParams.get_racun().get_brOznRac() != null ? "Račun: " + printParams.get_racun().get_brOznRac() : null);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: racunBrOznRac)");
                }
                try {
                    template.setAttribute("racunZastKod", printParams.get_racun().get_zastKod() != null ? printParams.get_racun().get_zastKod() : "");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: racunZastKod)");
                }
                try {
                    template.setAttribute("racunJir", printParams.get_racun().get_jir() != null ? printParams.get_racun().get_jir() : "");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: racunJir)");
                }
                try {
                    // racunDatumVrijeme follows the same pattern as headDateCreate, formatted with
                    // seconds.
                    if (printParams.get_racun().get_datumVrijeme() != null) {
                        template.setAttribute("racunDatumVrijeme", null);
                    }
                    insertValueInTemplate(template, "racunDatumVrijeme", printParams.get_racun().get_datumVrijeme(), "dd.MM.yyyy HH:mm:ss");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: racunDatumVrijeme)");
                }
            }

            // Signature of customer and QR codes
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            // The signature and QR images are embedded only when the printing_printer preference
            // equals 'HP Wi-Fi Direct'. With the default 'APEX 4', or any other value, their slots
            // are not set.
            String selectedPrinter = preferences.getString("printing_printer", "APEX 4");
            // The comparison is exact, so any difference in spelling or case of the stored
            // preference leaves the flag false.
            Boolean b_Apex4 = "HP Wi-Fi Direct".equals(selectedPrinter) ? true : false;

            if (b_Apex4) {
                // Uses the head as stored in the bundle, not the empty substitute created at the
                // top.
                fillCustomerSignature(template, printParams.get_head());
                // The fiscal QR image needs a print code and the UPN image needs UPN data in the
                // bundle; either can be present without the other.
                if (printParams.get_headFiscalSi() != null && printParams.get_headFiscalSi().get_printCode() != null)
                    fillFiscalQRCode(template, printParams.get_headFiscalSi().get_printCode());
                if (printParams.get_upnQrData() != null)
                    fillUPNQRCode(template, printParams.get_upnQrData());
            }

            // Fill with POS printer cash register
            fillPOSAttributes(template);

            // Point of sale data has just been added from the static PRINT_PARAMS. Cash register
            // slots are filled only for bundles that carry a cash register.
            if (PRINT_PARAMS.get_cashRegister() != null)
                fillCashRegisterAttributes(template);


            // The Ekotron form fields come last, from the static DOKO.
            if (DOKO != null)
            {
                template = fillWithEkotronSpecifics_v2(template, DOKO, head);

            }


            // The renderer is registered before the first toString, so it takes part in all three
            // renders below.
            template.registerRenderer(String.class, new StringCaseFormatRender());


            if (PRINT_PARAMS.get_printerInfo() != null && PRINT_PARAMS.get_printerInfo().get_printerModel() != null )
            {
                PRINT_PARAMS.get_printerInfo().get_printerModel().equals("iMZ 320");

            }

            // The template is rendered three times. The attributes do not change in between, so
            // the saved document, the printer data and the returned string come from the same
            // content.
            printerSettingsController.savePrintingDocWithNbspFile(template.toString());

            // Settings are chosen by printer model, or by an empty name when no model is known.
            // They are then passed with the rendered HTML to replaceWithPrinterSequence.
            objPrinterSettings = printerSettingsController.readPrinterSettings(printerInfo.get_printerModel() != null ? printerInfo.get_printerModel() : "");
            objPrinterSettings = printerSettingsController.replaceEscWithByte(objPrinterSettings);
            PRINT_PRN_DATA = printerSettingsController.replaceWithPrinterSequence(template.toString(), objPrinterSettings);
            // Both save calls receive the same printer data.
            printerSettingsController.savePrintingPrnFile(PRINT_PRN_DATA);
            printerSettingsController.savePrintingPrnByteFile(PRINT_PRN_DATA);


            // The UTF-8 round trip decodes with the platform default charset, which is UTF-8 on
            // Android, so the returned text equals the rendered text.
            byte[] b = template.toString().getBytes("UTF8");
            return new String(b);
        } catch (Exception e) {
            // Any exception outside the per-attribute catches ends here with an empty result. Side
            // effects already done, such as deleted images or a replaced PRINT_PARAMS, stay.
            CommonFunctions.crashlyticsLog(e, "fillAttributes");
        }
        return "";
    }

    /**
     * Sets qrcode_wifi_direct to the fiscal print code as a 100 by 100 JPEG QR image in Base64.
     * When generation returns null, the fixed placeholder string is set instead. The template is
     * changed in place and returned.
     */
    private static StringTemplate fillFiscalQRCode(StringTemplate st, String qrCode) {
        String qrCodeTemplateString = "";
        try {

            // Generation failures come back as null rather than as exceptions, so the placeholder
            // branch below handles them.
            qrCodeTemplateString = generateQRCodeImage(qrCode, 100, 100);

            if (qrCodeTemplateString != null)
            {
                st.setAttribute("qrcode_wifi_direct", qrCodeTemplateString);
            } else
            {
                // No QR code: use a placeholder image
                st.setAttribute("qrcode_wifi_direct", "R0lGODlhAQABAAAAACwAAAAAAQABAAA");
            }

        } catch(IOException e1) {
            CommonFunctions.crashlyticsLog(e1, "fillFiscalQRCode");
        } catch (Exception e1) {
            CommonFunctions.crashlyticsLog(e1, "fillFiscalQRCode");
        }

        return st;
    }

    /**
     * Same as the fiscal QR fill, but 200 by 200 with the UPN hints and the upn_qrcode_wifi_direct
     * slot. A payload too long for QR version 15 at level M fails to encode and gives the
     * placeholder.
     */
    private static StringTemplate fillUPNQRCode(StringTemplate st, String qrCode) {
        String qrCodeTemplateString = "";
        try {

            qrCodeTemplateString = generateUPNQRCodeImage(qrCode, 200, 200);


            if (qrCodeTemplateString != null)
            {
                st.setAttribute("upn_qrcode_wifi_direct", qrCodeTemplateString);
            } else
            {
                // No QR code: use a placeholder image
                st.setAttribute("upn_qrcode_wifi_direct", "R0lGODlhAQABAAAAACwAAAAAAQABAAA");
            }

        } catch(IOException e1) {
            CommonFunctions.crashlyticsLog(e1, "fillUPNQRCode");
        } catch (Exception e1) {
            CommonFunctions.crashlyticsLog(e1, "fillUPNQRCode");
        }

        return st;
    }

    /**
     * Renders text as a QR code with QRCodeWriter's default hints, turning each module into one
     * black or white pixel. Failures, including the declared exceptions, are caught inside and
     * turn into a null return.
     */
    private static String generateQRCodeImage(String text, int width, int height) throws WriterException, IOException {

        String res = null;

        QRCodeWriter qrCodeWriter = new QRCodeWriter();

        try {
            // The matrix can be larger than 100 by 100 when the content needs more modules, so the
            // bitmap is sized from the matrix, not from the arguments.
            BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, width, height);
            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();

            // RGB_565 has no alpha channel; the pixels written are only pure black or white.
            Bitmap bm = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.RGB_565);
            for (int x = 0; x < bitMatrixWidth; x++)
            {
                for (int y = 0; y < bitMatrixHeight; y++)
                {
                    bm.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is stored as JPEG at quality 100 and Base64-encoded with DEFAULT flags,
            // which wrap the text with a newline every 76 characters.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();

            res = Base64.encodeToString(b, Base64.DEFAULT);

        }
        catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "generateQRCodeImage");
            res = null;
        }

        return res;

    }

  /**
   * Encodes a UPN payload with fixed hints: UTF-8 text, error correction M, QR version 15 and a
   * two-module margin. Version 15 has 77 modules, 81 with margins. ZXing scales each module to 2
   * pixels, 162 in all, and centres that in the requested 200, giving a 200 by 200 matrix. That is
   * why the requested width works as the setPixels stride here. A payload that does not fit
   * version 15 at level M makes encode throw, and null is returned.
   */
  private static String generateUPNQRCodeImage(String text, int width, int height) throws WriterException, IOException {
        String res = null;

        try {
            Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();

            // Fixing the version and margin keeps the symbol the same size for every payload that
            // fits.
            hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

            hintMap.put(EncodeHintType.QR_VERSION, 15);
            hintMap.put(EncodeHintType.MARGIN, 2);

            MultiFormatWriter writer = new MultiFormatWriter();

            BitMatrix byteMatrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height, hintMap);

            int bitMatrixWidth = byteMatrix.getWidth();
            int bitMatrixHeight = byteMatrix.getHeight();

            int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

            // -1 and -16777216 are the ARGB ints of opaque white and opaque black, equal to
            // Color.WHITE and Color.BLACK.
            int color_white = -1;
            int color_black = -16777216;

            for(int y = 0; y < bitMatrixHeight; y++) {
                // Pixels are stored row by row, so cell (x, y) sits at y times the width plus x.
                int offset = y * bitMatrixWidth;
                for(int x = 0; x < bitMatrixWidth; x++) {

                    pixels[offset + x] = byteMatrix.get(x,y) ?
                            color_black:
                            color_white;
                }
            }

            // ARGB_4444 keeps four bits per channel, which still holds pure black and white
            // exactly before JPEG compression.
            Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
            bitmap.setPixels(pixels, 0/* offset */, width /* stride */, 0, 0, bitMatrixWidth, bitMatrixHeight);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();

            res = Base64.encodeToString(b, Base64.DEFAULT);

        } catch (Exception e) {
            res = null;
            CommonFunctions.crashlyticsLog(e, "generateUPNQRCodeImage");
        }

        return res;
    }

    /**
     * Fills customerSignature with the stored signature of the head as a Base64 JPEG, or with the
     * placeholder when the database returns no bitmap. Any failure is logged and leaves the slot
     * unset.
     */
    private static StringTemplate fillCustomerSignature (StringTemplate st, Head h) {
        try {
            if (_db == null)
                _db = new DbComm(_context);

            Bitmap res;
            // A null result from the database means no signature bitmap is available for this
            // head.
            if ((res = _db.getSignatureBitmapForMobilePrint(h)) != null)
            {
                String signature = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                res.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();

                if ((signature = Base64.encodeToString(b, Base64.DEFAULT)) != null )
                    st.setAttribute("customerSignature", signature);

            }
            else {

                st.setAttribute("customerSignature", "R0lGODlhAQABAAAAACwAAAAAAQABAAA");
            }

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillCustomerSignature");
        }

        return st;
    }

    /**
     * Copying into a TreeMap puts the pairs in ascending code order, whatever the HashMap's order.
     * Code and amount are appended as two parallel lists. A null key makes the TreeMap copy throw;
     * that is not caught here and ends the fill in fillAttributes' outer catch.
     */
    private static StringTemplate fillPositionCustomerCodeSumInfo(StringTemplate st, HashMap<String, BigDecimal> data) {
        if (data != null && !data.isEmpty())
        {
            TreeMap<String, BigDecimal> sorted = new TreeMap<String, BigDecimal>(data);
            Set<Map.Entry<String, BigDecimal>> mappings = sorted.entrySet();
            for (Map.Entry<String, BigDecimal> mapping : mappings) {
                insertValueInTemplate(st, "iPositionCustomerCodeSumCode", mapping.getKey());
                insertValueInTemplate(st, "iPositionCustomerCodeSumAmount", mapping.getValue());
            }
        }

        return st;

    }

    /**
     * Formats val with the pattern, or writes an empty string for null, so the slot gets one entry
     * either way. All patterns used here are numeric, so the Italian locale changes no month or
     * day names. Failures are logged with the slot name.
     */
    private static void insertValueInTemplate(StringTemplate st, String identifier, Date val, String pattern) {
        try {
            st.setAttribute(identifier, (val != null)? (new SimpleDateFormat(pattern, Locale.ITALIAN).format((val) )) : "");
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertValueInTemplate (key: " + identifier + ")");
        }
    }

    /**
     * Null becomes an empty string rather than being skipped. This keeps list attributes at one
     * entry per call, so row lists stay aligned.
     */
    private static void insertValueInTemplate(StringTemplate st, String identifier, String val) {
        try {
            st.setAttribute(identifier, (val != null) ? val : "");
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertValueInTemplate (key: " + identifier + ")");
        }
    }

    /**
     * Uses BigDecimal.toString, so scale is kept (2.50 prints '2.50'). Very large or very small
     * values can print in exponent form, e.g. '1E+3'.
     */
    private static void insertValueInTemplate(StringTemplate st, String identifier, BigDecimal val) {
        try {
            st.setAttribute(identifier, (val != null) ? val.toString() : "");
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertValueInTemplate (key: " + identifier + ")");
        }
    }

    /**
     * Position numbers print as their decimal text; 0 prints '0', not empty.
     */
    private static void insertValueInTemplate(StringTemplate st, String identifier, int val) {
        try {
            st.setAttribute(identifier, String.valueOf(val));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertValueInTemplate (key: " + identifier + ")");
        }
    }

    /*
     * Turns positions, lots and serials into StringTemplate attributes for printed HTML documents. The
     * barcode list and the three counters are static state shared by every call.
     */
	// vrstni zapis
	private static StringTemplate fillPositionInfo(StringTemplate template, Position p, Lot lot, Serial serial, PrintParams printParams, boolean containsBarcode, int positionCounter) {
		// empty is the fallback for missing text. product is dereferenced without a check in the
		// service test below, so every position needs a product. Without one, this method throws
		// to fillAttributes and the whole fill returns an empty string.
		final String empty = "";
		Product product = p.get_product();

		// zapis podatkov o vrstici storitev v ločene atribute
		if (product.get_bookkeepingType() != null && product.get_bookkeepingType().equals(IFC.BOOKKEEPING_TYPE.SERVICE.toString())) {
			// Service products also get a separate set of iService* lists. Those have entries only
			// for service rows, so their indexes do not line up with iName's.
			insertValueInTemplate(template, "iServiceProductNameFull", product.get_name_full());
			insertValueInTemplate(template, "iServiceProductCode", product.get_code());
			insertValueInTemplate(template, "iServicePositionAmount", p.get_amount1());
			insertValueInTemplate(template, "iServiceProductUnit", product.get_unitTitle());
		}

		// SPLOŠNI PODATKI
		try {
			// General row attributes: each call appends one value for this row. Several slots
			// repeat the same data under another name, such as iName and iProductNameFull, or
			// iAmount and iPositionAmount.
			template.setAttribute("iName", product.get_name_full() != null ? product.get_name_full() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		try {
			template.setAttribute("iCode", product.get_code() != null ? product.get_code() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		insertValueInTemplate(template, "iAmount", p.get_amount1());

		try {
			template.setAttribute("iUnit", product.get_unitTitle() != null ? product.get_unitTitle() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		// iPosition is the position number from the data. It need not match iPositionCounter, the
		// running number passed in by fillAttributes.
		insertValueInTemplate(template, "iPosition", p.get_position());

		insertValueInTemplate(template, "iProductNameFull", product.get_name_full());
		insertValueInTemplate(template, "iProductCode", product.get_code());
		// The EAN slot uses the product's default barcode.
		insertValueInTemplate(template, "iProductEanCode", product.get_defaultBarcode());

		insertValueInTemplate(template, "iPositionAmount", p.get_amount1());
		insertValueInTemplate(template, "iProductUnit", product.get_unitTitle());

		// iUnitAmount is written empty; it keeps the list length in step with the other row lists.
		insertValueInTemplate(template, "iUnitAmount", empty);
		// Price1 gets an entry for every row, empty when missing, unlike the calculated unit price
		// below.
		insertValueInTemplate(template, "iPrice1", p.get_price1());

		// iUnitPrice is appended only when a calculated unit price exists, so this list can be
		// shorter than the row lists.
		if (p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_unitPrice() != null) {
			insertValueInTemplate(template, "iUnitPrice", p.getPriceCalculatedValues().get_unitPrice());
		}

		try {
			// Row discount rates fall back to '0.0000'.
			template.setAttribute("iPositionDiscount", p.get_discount() != null ? p.get_discount().toString() : PreparePrintingHtml.getDecimalZeroValue());
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		try {
			template.setAttribute("iPositionDiscount2", p.get_discount2() != null ? p.get_discount2().toString() : PreparePrintingHtml.getDecimalZeroValue());
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		try {
			template.setAttribute("iPositionDiscount3", p.get_discount3() != null ? p.get_discount3().toString() : PreparePrintingHtml.getDecimalZeroValue());
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		try {
			template.setAttribute("iPositionDiscount4", p.get_discount4() != null ? p.get_discount4().toString() : PreparePrintingHtml.getDecimalZeroValue());
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		try {
			template.setAttribute("iPositionDiscount5", p.get_discount5() != null ? p.get_discount5().toString() : PreparePrintingHtml.getDecimalZeroValue());
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		// The product's tax rate, empty when missing.
		insertValueInTemplate(template, "iProductTax", product.get_tax());

		try {
			// iTotalVAT prints printAmountTax, but only when calculated values with a tax sum also
			// exist; otherwise it is empty.
			template.setAttribute("iTotalVAT", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_taxSum() != null && p.get_printAmountTax() != null ? p.get_printAmountTax().toString() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		// price calculated values
		if (p.getPriceCalculatedValues() != null) {
			// Calculated values are appended only for rows that have them. The discount slots come
			// as rate and amount pairs for product discounts 1 to 5 and customer discounts 1 to 5,
			// each group with a total.
			insertValueInTemplate(template, "iPositionTotalPrice", p.getPriceCalculatedValues().get_totalPrice());
			insertValueInTemplate(template, "iPositionTotalTaxBase", p.getPriceCalculatedValues().get_totalTaxBase());
			insertValueInTemplate(template, "iPositionTotalPriceForPay", p.getPriceCalculatedValues().get_totalPriceForPay());
			insertValueInTemplate(template, "iPositionTotalTaxBaseWithoutCustomerDiscount", p.getPriceCalculatedValues().get_totalTaxBase_withoutCustomerDiscount());
			insertValueInTemplate(template, "iTotalWithoutVAT", p.getPriceCalculatedValues().get_totalTaxBase());
			insertValueInTemplate(template, "iPositionTaxBaseUnitPrice", p.getPriceCalculatedValues().get_taxBaseUnitPrice());

			// artikel popust + ddv
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount1", p.getPriceCalculatedValues().get_discount1());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount1Sum", p.getPriceCalculatedValues().get_discount1Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount2", p.getPriceCalculatedValues().get_discount2());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount2Sum", p.getPriceCalculatedValues().get_discount2Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount3", p.getPriceCalculatedValues().get_discount3());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount3Sum", p.getPriceCalculatedValues().get_discount3Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount4", p.getPriceCalculatedValues().get_discount4());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount4Sum", p.getPriceCalculatedValues().get_discount4Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount5", p.getPriceCalculatedValues().get_discount5());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount5Sum", p.getPriceCalculatedValues().get_discount5Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesProductDiscountTotal", p.getPriceCalculatedValues().get_productDiscountTotal());

			// stranka popust + ddv
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount1", p.getPriceCalculatedValues().get_customerDiscount1());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount1Sum", p.getPriceCalculatedValues().get_customerDiscount1Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount2", p.getPriceCalculatedValues().get_customerDiscount2());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount2Sum", p.getPriceCalculatedValues().get_customerDiscount2Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount3", p.getPriceCalculatedValues().get_customerDiscount3());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount3Sum", p.getPriceCalculatedValues().get_customerDiscount3Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount4", p.getPriceCalculatedValues().get_customerDiscount4());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount4Sum", p.getPriceCalculatedValues().get_customerDiscount4Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount5", p.getPriceCalculatedValues().get_customerDiscount5());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount5Sum", p.getPriceCalculatedValues().get_customerDiscount5Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscountTotal", p.getPriceCalculatedValues().get_customerDiscountTotal());
		}

		// poda podatke o lotu
		if (lot != null) {
			// datum zapadlosti lota
			insertValueInTemplate(template, "iPositionLotDueDate", lot.get_dueDate(), "dd.MM.yyyy");
		}

		// podatke o stock objektu
		if (p.get_stock() != null) {
			// The stock object's date is appended only for positions that have one.
			insertValueInTemplate(template, "iPositionStockObjectDateTime", p.get_stock().get_objectDateTime(), "dd.MM.yyyy");
		}

		// opomba pri pozicij
		try {
			// Notes that are null or only spaces count as empty. The WithNewLine variant prefixes
			// '<br />' so the note starts on its own line in HTML.
			template.setAttribute("iPositionNotes", p.get_notes() != null && !p.get_notes().trim().equalsIgnoreCase("") ? p.get_notes() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionNotes)");
		}

		try {
			template.setAttribute("iPositionNotesWithNewLine", p.get_notes() != null && !p.get_notes().trim().equalsIgnoreCase("") ? "<br />" + p.get_notes() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionNotesWithNewLine)");
		}

		try {
			// The serial label depends on addParam1: 'S' uses the serijska prefix, 'K' the sarza
			// prefix, any other value no text, and a missing addParam1 falls back to the sarza
			// prefix. The serial is the stock object's; without one the slot is empty. Example:
			// addParam1 'S' with stock serial 'A7' gives the serijska label followed by A7.
			if (p.get_product() != null && p.get_product().get_addParam1() != null) {
				if (p.get_product().get_addParam1().equals("S")) {
					template.setAttribute("iPositionSerial", p.get_stock() != null && p.get_stock().get_objectSerial() != null ? serijska + p.get_stock().get_objectSerial() : empty);
				} else if (p.get_product().get_addParam1().equals("K")) {
					template.setAttribute("iPositionSerial", p.get_stock() != null && p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
				} else {
					template.setAttribute("iPositionSerial", empty);
				}
				// The bare stock serial, whatever addParam1 says.
				template.setAttribute("iPositionSerialWithoutPrefixText", p.get_stock() != null && p.get_stock().get_objectSerial() != null ? p.get_stock().get_objectSerial() : empty);
			} else {
				template.setAttribute("iPositionSerial", p.get_stock() != null && p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
				template.setAttribute("iPositionSerialWithoutPrefixText", p.get_stock() != null && p.get_stock().get_objectSerial() != null ? p.get_stock().get_objectSerial() : empty);
			}
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionSerial)");
		}

		// iPositionSerialNoExtraText is appended only for positions with a stock object.
		if (p.get_stock() != null) {
			insertValueInTemplate(template, "iPositionSerialNoExtraText", p.get_stock().get_objectSerial());
		}

		// Comparison code of the product, empty when missing.
		insertValueInTemplate(template, "iProductComparisonCode", product.get_comparisonCode());

		// PODATKI IZ LOTA, SERIALA ALI POZICIJE
		if (lot != null) {
			// Lot rows take the inventory amount from the lot's processed quantity and the
			// inventory serial from the lot number. The same S, K and missing-value prefix rule
			// applies as above.
			insertValueInTemplate(template, "iPositionInventoryAmount", lot.get_processed());

			try {
				if (p.get_product() != null && p.get_product().get_addParam1() != null) {
					if (p.get_product().get_addParam1().equals("S")) {
						template.setAttribute("iPositionInventorySerial", lot.get_lot() != null ? serijska + lot.get_lot() : empty);
					} else if (p.get_product().get_addParam1().equals("K")) {
						template.setAttribute("iPositionInventorySerial", lot.get_lot() != null ? sarza + lot.get_lot() : empty);
					} else {
						template.setAttribute("iPositionInventorySerial", empty);
					}
				} else {
					template.setAttribute("iPositionInventorySerial", lot.get_lot() != null ? sarza + lot.get_lot() : empty);
				}
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionInventorySerial)");
			}

			// When the stock object gives no serial, the lot number is also written to
			// iPositionSerial, after the value already added for this row. For addParam1 values
			// other than 'S' or 'K', nothing more is added here.
			if (p.get_stock() == null || p.get_stock().get_objectSerial() == null) {
				try {
					if (p.get_product() != null && p.get_product().get_addParam1() != null) {
						if (p.get_product().get_addParam1().equals("S")) {
							template.setAttribute("iPositionSerial", lot.get_lot() != null ? serijska + lot.get_lot() : empty);
						} else if (p.get_product().get_addParam1().equals("K")) {
							template.setAttribute("iPositionSerial", lot.get_lot() != null ? sarza + lot.get_lot() : empty);
						}
					} else {
						template.setAttribute("iPositionSerial", lot.get_lot() != null ? sarza + lot.get_lot() : empty);
					}
				} catch (Exception e) {
					CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionSerial)");
				}
			}
		} else if (serial != null) {
			// Serial rows take amount and serial number from the Serial object instead.
			insertValueInTemplate(template, "iPositionInventoryAmount", serial.get_objectAmount());

			try {
				if (p.get_product() != null && p.get_product().get_addParam1() != null) {
					if (p.get_product().get_addParam1().equals("S")) {
						template.setAttribute("iPositionInventorySerial", serial.get_serial() != null ? serijska + serial.get_serial() : empty);
					} else if (p.get_product().get_addParam1().equals("K")) {
						template.setAttribute("iPositionInventorySerial", serial.get_serial() != null ? sarza + serial.get_serial() : empty);
					} else {
						template.setAttribute("iPositionInventorySerial", empty);
					}
				} else {
					template.setAttribute("iPositionInventorySerial", serial.get_serial() != null ? sarza + serial.get_serial() : empty);
				}
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionInventorySerial)");
			}
		} else {
			// Rows without a lot or serial use the position amount and an empty inventory serial.
			insertValueInTemplate(template, "iPositionInventoryAmount", p.get_amount1());
			insertValueInTemplate(template, "iPositionInventorySerial", empty);
		}

		// zaloga
		if (p.get_stock() != null) {
			// Stock amount is appended only for positions with a stock object.
			try {
				template.setAttribute("iPositionStockAmount", p.get_stock().get_objectAmount1() != null ? p.get_stock().get_objectAmount1().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}
		}

		//  PREJEMI
		if (printParams.get_headReceive() != null && p.get_head().equals(printParams.get_headReceive().get_head())) {
			// Rows whose head matches the receive document also get the iR* set. p.get_head() is
			// called outside any try, so when a receive head exists, a position without a head
			// throws out of this method. Unlike the general set, missing discounts print empty
			// here, not '0.0000'.
			insertValueInTemplate(template, "iRPosition", p.get_position());

			try {
				template.setAttribute("iRProductNameFull", product.get_name_full() != null ? product.get_name_full() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRProductCode", product.get_code() != null ? product.get_code() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRProductEanCode", product.get_defaultBarcode() != null ? product.get_defaultBarcode() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				// A null amount makes toString throw, so iRPositionAmount is logged and left unset
				// for that row.
				template.setAttribute("iRPositionAmount", String.valueOf(p.get_amount1()) != null ? p.get_amount1().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRProductUnit", product.get_unitTitle() != null ? product.get_unitTitle() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			// TODO popravi ta atribut da bo deloval - enote v vee enotah?
			try {
				template.setAttribute("iRUnitAmount", empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPrice1", p.get_price1() != null ? p.get_price1().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				// Calculated values are null-checked here, so rows without them print empty.
				template.setAttribute("iRUnitPrice", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_unitPrice() != null ? p.getPriceCalculatedValues().get_unitPrice().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionDiscount", p.get_discount() != null ? p.get_discount().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionDiscount2", p.get_discount2() != null ? p.get_discount2().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionDiscount3", p.get_discount3() != null ? p.get_discount3().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionDiscount4", p.get_discount4() != null ? p.get_discount4().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionDiscount5", p.get_discount5() != null ? p.get_discount5().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRProductTax", product.get_tax() != null ? product.get_tax().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionTotalPrice", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalPrice() != null ? p.getPriceCalculatedValues().get_totalPrice().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionTotalTaxBase", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalTaxBase() != null ? p.getPriceCalculatedValues().get_totalTaxBase().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionTotalPriceForPay", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalPriceForPay() != null ? p.getPriceCalculatedValues().get_totalPriceForPay().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRTotalVAT", p.get_printAmountTax() != null ? p.get_printAmountTax().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRTotalWithoutVAT", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalTaxBase() != null ? p.getPriceCalculatedValues().get_totalTaxBase().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				// Same prefix rule as iPositionSerial, except that addParam1 'S' or 'K' without a
				// stock object prints empty.
				if (p.get_product() != null && p.get_product().get_addParam1() != null) {
					if (p.get_product().get_addParam1().equals("S") && p.get_stock() != null) {
						template.setAttribute("iRPositionSerial", p.get_stock().get_objectSerial() != null ? serijska + p.get_stock().get_objectSerial() : empty);
					} else if (p.get_product().get_addParam1().equals("K") && p.get_stock() != null) {
						template.setAttribute("iRPositionSerial", p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
					} else {
						template.setAttribute("iRPositionSerial", empty);
					}
				} else {
					if (p.get_stock() != null) {
						template.setAttribute("iRPositionSerial", p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
					} else {
						template.setAttribute("iRPositionSerial", empty);
					}
				}
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}
		}

		//  IZDAJE
		if (printParams.get_headIssue() != null && p.get_head().equals(printParams.get_headIssue().get_head())) {

			try {
				// Rows of the issue document get the parallel iI* set, built like the iR* set,
				// with empty strings for missing discounts.
				template.setAttribute("iIPosition", String.valueOf(p.get_position()));
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIProductNameFull", product.get_name_full() != null ? product.get_name_full() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIProductCode", product.get_code() != null ? product.get_code() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIProductEanCode", product.get_defaultBarcode() != null ? product.get_defaultBarcode() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				// The amount is read without a null check; a null amount is logged and the slot
				// skipped for this row.
				template.setAttribute("iIPositionAmount", p.get_amount1().toString());
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIProductUnit", product.get_unitTitle() != null ? product.get_unitTitle() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			// TODO popravi ta atribut da bo deloval - enote v vee enotah?
			try {
				template.setAttribute("iIUnitAmount", empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPrice1", p.get_price1() != null ? p.get_price1().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				// Filled from the calculated unit price whenever price2 is set.
				template.setAttribute("iIUnitPrice", p.get_price2() != null ? p.getPriceCalculatedValues().get_unitPrice().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionDiscount", p.get_discount() != null ? p.get_discount().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionDiscount2", p.get_discount2() != null ? p.get_discount2().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionDiscount3", p.get_discount3() != null ? p.get_discount3().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionDiscount4", p.get_discount4() != null ? p.get_discount4().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionDiscount5", p.get_discount5() != null ? p.get_discount5().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIProductTax", product.get_tax() != null ? product.get_tax().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionTotalPrice", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalPrice() != null ? p.getPriceCalculatedValues().get_totalPrice().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionTotalTaxBase", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalTaxBase() != null ? p.getPriceCalculatedValues().get_totalTaxBase().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionTotalPriceForPay", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalPriceForPay() != null ? p.getPriceCalculatedValues().get_totalPriceForPay().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iITotalVAT", p.get_printAmountTax() != null ? p.get_printAmountTax().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iITotalWithoutVAT", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalTaxBase() != null ? p.getPriceCalculatedValues().get_totalTaxBase().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				if (p.get_product() != null && p.get_product().get_addParam1() != null) {
					if (p.get_product().get_addParam1().equals("S") && p.get_stock() != null) {
						template.setAttribute("iIPositionSerial", p.get_stock().get_objectSerial() != null ? serijska + p.get_stock().get_objectSerial() : empty);
					} else if (p.get_product().get_addParam1().equals("K") && p.get_stock() != null) {
						template.setAttribute("iIPositionSerial", p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
					} else {
						template.setAttribute("iIPositionSerial", empty);
					}
				} else {
					if (p.get_stock() != null) {
						template.setAttribute("iIPositionSerial", p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
					} else {
						template.setAttribute("iIPositionSerial", empty);
					}
				}
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

		}

		// adr
		if (p.get_adr() != null) {
			// ADR category, multiply factor and sum per row, only for positions with ADR data.
			try {
				template.setAttribute("iPositionAdrCategory", p.get_adr().get_category() != null ? p.get_adr().get_category().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}
			try {
				template.setAttribute("iPositionAdrMultiplyFactor", p.get_adr().get_multiplyFactor() != null ? p.get_adr().get_multiplyFactor().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}
			try {
				template.setAttribute("iPositionAdrSum", p.get_adr().get_sum() != null ? p.get_adr().get_sum().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

		}

		// pozitivne in nipozitivne kolicine ter adr
		if (p.get_amount1() != null && p.get_amount1().compareTo(BigDecimal.ZERO) > 0) {
			fillPositionInfoAttributeWithPrefix(template, p, lot, serial, _positiveAmount, _positionPositiveAmountCounter);
			_positionPositiveAmountCounter++;
		}
		if (p.get_amount1() != null && p.get_amount1().compareTo(BigDecimal.ZERO) < 0) {
			fillPositionInfoAttributeWithPrefix(template, p, lot, serial, _negativeAmount, _positionNegativeAmountCounter);
			_positionNegativeAmountCounter++;
		}
		if (p.get_adr() != null && p.get_adr().get_category() != null) {
			fillPositionInfoAttributeWithPrefix(template, p, lot, serial, _adr, _positionAdrCounter);
			_positionAdrCounter++;
		}

		// oznaka za vklop velikega fonta
		try {
			// The font markers are appended once per row, as in the stats section.
			template.setAttribute("bigfontOn", "<!-- bigfontON -->");
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		// oznaka za izklop velikega fonta
		try {
			template.setAttribute("bigfontOff", "<!-- bigfontOFF -->");
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		// 	vstavimo barcode v html dokument
		if (containsBarcode) {
			// A product without a default barcode still gets a list entry and an image path whose
			// name has an empty barcode part, for example "3_0_.jpg".
			String barcode = empty;

			if (product.get_defaultBarcode() != null) {
				barcode = product.get_defaultBarcode();
			}

			// The list gets an entry per row even when no image can be generated.
			BARCODE_LIST.add(barcode);

			// tukaj shranimo sliko za barcodo
			String imageName = p.get_position() + "_0_" + barcode + ".jpg";
			// The image name is the position number, '_0_' and the barcode; e.g. position 3 with
			// barcode 12345 gives '3_0_12345.jpg'. Rows of the same position and product share a
			// name, and the later write replaces the file.
			saveBarcode(barcode, imageName);

			String imagePath = getSavedBarcode(imageName);

			// iBarcodeImg is an img tag pointing at the file URI for that name. The URI is built
			// whether or not saveBarcode wrote the file.
			template.setAttribute("iBarcodeImg", "<img src=\"" + imagePath + "\">");
			template.setAttribute("iBarcode", product.get_defaultBarcode() != null ? product.get_defaultBarcode() : empty);
			// sifra stranke - sifra artikel pri stranki
			template.setAttribute("iBarcodeExternalCustomerCode", product.get_customerBarcode() != null ? product.get_customerBarcode() : empty);
			// sifra dobavitelja - sifra artikla pri dobavitelju
			template.setAttribute("iBarcodeExternalSuplyerCode", product.get_externalSupllierCode() != null ? product.get_externalSupllierCode() : empty);
		} else {
			// Without barcode images, the customer and supplier codes are still appended through
			// insertValueInTemplate, so those lists keep one entry per row.
			insertValueInTemplate(template, "iBarcodeExternalCustomerCode", product.get_customerBarcode());
			insertValueInTemplate(template, "iBarcodeExternalSuplyerCode", product.get_externalSupllierCode());
		}

		// iPositionCounter is the position number passed in, so lot and serial rows of one
		// position repeat it; a position with two lots gives '1' and '1.' twice.
		template.setAttribute("iProductCustomerCode", product.get_customerBarcode() != null ? product.get_customerBarcode() : empty);
		template.setAttribute("iPositionCounter", String.valueOf(positionCounter));
		template.setAttribute("iPositionCounterWithDot", String.valueOf(positionCounter) + ".");
		positionCounter++;

		return template;
	}

    /**
     * Appends one row to a prefixed family. Names are iProduct or iPosition, then the prefix, then
     * the field; e.g. prefix 'Adr' gives iProductAdrNameFull and iPositionAdrPrice1, and the bare
     * iPosition plus prefix holds the position number. Values and defaults follow
     * fillPositionInfo, plus ADR amounts and thirteen product custom fields. The counter passed in
     * is written as Counter and CounterWithDot.
     */
    private static void fillPositionInfoAttributeWithPrefix(StringTemplate templateCB,
                                                            Position p, Lot lot, Serial serial, String attributePrefix,
                                                            int positionCounter) {
        String productAttributePreix = "iProduct" + attributePrefix;
        String positionAttributePreix = "iPosition" + attributePrefix;
        Product product = p.get_product();

        insertValueInTemplate(templateCB, positionAttributePreix, p.get_position());
        insertValueInTemplate(templateCB, productAttributePreix + "NameFull", product.get_name_full());
        insertValueInTemplate(templateCB, productAttributePreix + "Code", product.get_code());
        insertValueInTemplate(templateCB, productAttributePreix + "EanCode", product.get_defaultBarcode());
        insertValueInTemplate(templateCB, positionAttributePreix + "Amount", p.get_amount1());
        insertValueInTemplate(templateCB, productAttributePreix + "Unit", product.get_unitTitle());
        insertValueInTemplate(templateCB, positionAttributePreix + "UnitAmount", "");
        insertValueInTemplate(templateCB, positionAttributePreix + "Price1", p.get_price1());

        // UnitPrice is appended only when calculated values exist.
        if (p.getPriceCalculatedValues() != null) {
            insertValueInTemplate(templateCB, positionAttributePreix + "UnitPrice", p.getPriceCalculatedValues().get_unitPrice());
        }

        try {
            // Discount rates fall back to '0.0000', like the general row set.
            templateCB.setAttribute(positionAttributePreix + "Discount", (p.get_discount() != null ? p.get_discount().toString() : getDecimalZeroValue()));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes");
        }

        try {
            templateCB.setAttribute(positionAttributePreix + "Discount2", (p.get_discount2() != null ? p.get_discount2().toString() : getDecimalZeroValue()));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes");
        }

        try {
            templateCB.setAttribute(positionAttributePreix + "Discount3", (p.get_discount3() != null ? p.get_discount3().toString() : getDecimalZeroValue()));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes");
        }

        try {
            templateCB.setAttribute(positionAttributePreix + "Discount4", (p.get_discount4() != null ? p.get_discount4().toString() : getDecimalZeroValue()));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes");
        }

        try {
            templateCB.setAttribute(positionAttributePreix + "Discount5", (p.get_discount5() != null ? p.get_discount5().toString() : getDecimalZeroValue()));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes");
        }

        try {
            // Tax rate, empty when missing.
            templateCB.setAttribute(productAttributePreix + "Tax", (product.get_tax() != null ? product.get_tax().toString() : ""));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes");
        }

        if (p.getPriceCalculatedValues() != null) {
            try {
                templateCB.setAttribute(positionAttributePreix + "TotalPrice", (p.getPriceCalculatedValues().get_totalPrice() != null ?
                        p.getPriceCalculatedValues().get_totalPrice().toString() :
                        ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }

            try {
                templateCB.setAttribute(positionAttributePreix + "TotalTaxBase", (p.getPriceCalculatedValues().get_totalTaxBase() != null ?
                        p.getPriceCalculatedValues().get_totalTaxBase().toString() :
                        ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }

            try {
                templateCB.setAttribute(positionAttributePreix + "TotalPriceForPay", (p.getPriceCalculatedValues().get_totalPriceForPay() != null ?
                        p.getPriceCalculatedValues().get_totalPriceForPay().toString() :
                        ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }

            try {
                // TotalVAT needs both a calculated tax sum and printAmountTax; otherwise it prints
                // empty.
                templateCB.setAttribute(positionAttributePreix + "TotalVAT", ((p.getPriceCalculatedValues().get_taxSum() != null) && (p.get_printAmountTax() != null) ? p.get_printAmountTax().toString() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }

            try {
                templateCB.setAttribute(positionAttributePreix + "TotalWithoutVAT", (p.getPriceCalculatedValues().get_totalTaxBase() != null ?
                        p.getPriceCalculatedValues().get_totalTaxBase().toString() :
                        ""));

            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
        }

        // Lot due date only on lot rows; serial rows get nothing here.
        if (lot != null)
            insertValueInTemplate(templateCB, positionAttributePreix + "LotDueDate", lot.get_dueDate(), "dd.MM.yyyy");

        if (p.get_stock() != null) {
            insertValueInTemplate(templateCB, positionAttributePreix + "StockObjectDateTime", p.get_stock().get_objectDateTime(), "dd.MM.yyyy");
        }

        try {
            templateCB.setAttribute(positionAttributePreix + "Notes", (p.get_notes() != null && !p.get_notes().trim().equalsIgnoreCase("") ? p.get_notes() : ""));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes");
        }

        try {
            templateCB.setAttribute(positionAttributePreix + "NotesWithNewLine", (p.get_notes() != null && !p.get_notes().trim().equalsIgnoreCase("") ? "<br />" + p.get_notes() : ""));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes");
        }

    // Serials/batches

        try {
            // Same prefix rule as iPositionSerial, except that addParam1 'S' or 'K' without a
            // stock object prints empty. Without addParam1, the stock serial gets the sarza label.
            if (p.get_product() != null && p.get_product().get_addParam1() != null) {

                if (p.get_product().get_addParam1().equals("S") && p.get_stock() != null) {
                    templateCB.setAttribute(positionAttributePreix + "Serial", (p.get_stock().get_objectSerial() != null ? serijska + p.get_stock().get_objectSerial() : ""));

                } else if (p.get_product().get_addParam1().equals("K") && p.get_stock() != null) {
                    templateCB.setAttribute(positionAttributePreix + "Serial", (p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : ""));
                } else {
                    templateCB.setAttribute(positionAttributePreix + "Serial", "");
                }

            } else if (p.get_stock() != null) {
                templateCB.setAttribute(positionAttributePreix + "Serial", (p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : ""));
            } else {
                templateCB.setAttribute(positionAttributePreix + "Serial", "");
            }

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes");
        }

        if (p.get_stock() != null) {
            try {
                // The bare stock serial, only for positions with a stock object.
                templateCB.setAttribute(positionAttributePreix + "SerialNoExtraText", (p.get_stock().get_objectSerial() != null ? p.get_stock().get_objectSerial() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
        }

    // ADR

        if (p.get_adr() != null) {
            try {
                templateCB.setAttribute(positionAttributePreix + "AdrCategory", (p.get_adr().get_category() != null ? p.get_adr().get_category().toString() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }

            try {
                templateCB.setAttribute(positionAttributePreix + "AdrMultiplyFactor", (p.get_adr().get_multiplyFactor() != null ? p.get_adr().get_multiplyFactor().toString() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }

            // The ADR amount for this document is amount1 times the product's ADR category factor;
            // e.g. 4 × 1.5 gives '6.0'. The unclosed-documents figure below uses amount2 the same
            // way. Either prints empty when an input is missing.
            BigDecimal adrAmountSingleDocument = null;
            try {
                if (p.get_amount1() != null && p.get_product() != null && p.get_product().get_adrCategoryAmountFactor() != null) {
                    adrAmountSingleDocument = p.get_amount1().multiply(p.get_product().get_adrCategoryAmountFactor());
                }
                templateCB.setAttribute(positionAttributePreix + "AdrAmountSingleDocument", (adrAmountSingleDocument != null ? adrAmountSingleDocument.toString() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }

            try {
                // Reset so that the amount1 result above is not printed again when amount2 or the
                // factor is missing.
                adrAmountSingleDocument = null;
                if (p.get_amount2() != null && p.get_product() != null && p.get_product().get_adrCategoryAmountFactor() != null) {
                    adrAmountSingleDocument = p.get_amount2().multiply(p.get_product().get_adrCategoryAmountFactor());
                }
                templateCB.setAttribute(positionAttributePreix + "AdrAmountUnclosedDocuments", (adrAmountSingleDocument != null ? adrAmountSingleDocument.toString() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }

            try {
                // ADR sum from the position's ADR data, empty when missing.
                templateCB.setAttribute(positionAttributePreix + "AdrSum", (p.get_adr().get_sum() != null ? p.get_adr().get_sum().toString() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
        }

    // Custom fields

        if (p.get_product() != null) {
            // Product custom fields 1 to 13, each defaulting to an empty string.
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField1", (p.get_product().get_customField1() != null ? p.get_product().get_customField1() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField2", (p.get_product().get_customField2() != null ? p.get_product().get_customField2() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField3", (p.get_product().get_customField3() != null ? p.get_product().get_customField3() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField4", (p.get_product().get_customField4() != null ? p.get_product().get_customField4() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField5", (p.get_product().get_customField5() != null ? p.get_product().get_customField5() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField6", (p.get_product().get_customField6() != null ? p.get_product().get_customField6() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField7", (p.get_product().get_customField7() != null ? p.get_product().get_customField7() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField8", (p.get_product().get_customField8() != null ? p.get_product().get_customField8() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField9", (p.get_product().get_customField9() != null ? p.get_product().get_customField9() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField10", (p.get_product().get_customField10() != null ? p.get_product().get_customField10() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField11", (p.get_product().get_customField11() != null ? p.get_product().get_customField11() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField12", (p.get_product().get_customField12() != null ? p.get_product().get_customField12() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
            try {
                templateCB.setAttribute(productAttributePreix + "CustomField13", (p.get_product().get_customField13() != null ? p.get_product().get_customField13() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
        } // End custom fields

        // Written last; the caller increments the family counter after this returns.
        templateCB.setAttribute(positionAttributePreix + "Counter", String.valueOf(positionCounter));
        templateCB.setAttribute(positionAttributePreix + "CounterWithDot", String.valueOf(positionCounter) + ".");
    }

    /**
     * Fills the customer attributes with HTML line breaks when the document's customer has a tax number.
     */
    private void appendHtmlBreak(StringTemplate templateCB) {
        // All five slots are set only when the head's customer has a tax number. The tax-number
        // slot gets two breaks and the other four one each.
        if (PRINT_PARAMS != null && PRINT_PARAMS.get_head() != null &&
                PRINT_PARAMS.get_head().get_customer() != null &&
                PRINT_PARAMS.get_head().get_customer().get_taxNumber() != null) {

            try {
                templateCB.setAttribute("customer", "<br />");
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "appendHtmlBreak");
            }

            try {
                templateCB.setAttribute("customer_name", "<br />");
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "appendHtmlBreak");
            }

            try {
                templateCB.setAttribute("customer_address", "<br />");
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "appendHtmlBreak");
            }

            try {
                templateCB.setAttribute("customer_city", "<br />");
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "appendHtmlBreak");
            }

            try {
                templateCB.setAttribute("customer_tax_number", "<br /><br />");
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "appendHtmlBreak");
            }
        }
    }

    /*
     * Prepares the printable document in HTML format by filling the keys of the
     * HTML template.
     */
    /**
     * @Brief add point of sale specific data to the template
     * @param template
     */
    private void fillPOSAttributes(StringTemplate template) {
        fillCompanyInfo(template);
        fillPOSInfo(template);
        fillParentPOSInfo(template);
        // Relies on fillAttributes having stored PRINT_PARAMS. content_head_number is the head
        // number, or empty.
        if (PRINT_PARAMS.get_head() == null || PRINT_PARAMS.get_head().get_head() == null) {
            template.setAttribute("content_head_number", "");
        } else {
            try {
                template.setAttribute("content_head_number", PRINT_PARAMS.get_head().get_head());
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
            }
        }

        // The document currency, or empty, appears under several names: currency, total_currency,
        // head_payment_currency_name, head_payment_currency_returned and the cash register
        // currency slots.
        try {
            if (PRINT_PARAMS != null) {
                String currentCurrency = "";
                if (PRINT_PARAMS.get_documentCurrency() != null) {
                    currentCurrency = PRINT_PARAMS.get_documentCurrency();
                }
                template.setAttribute("currency", currentCurrency);
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes - content_point_of_sale_custom_header_text");
        }

        // Point of sale rows come from the bundle's positions list, one per position,
        // independently of the lot and serial rows built earlier.
        if (PRINT_PARAMS != null && PRINT_PARAMS.get_positions() != null) {
            fillPositionsList(template);
        }

        try {
            if (PRINT_PARAMS != null) {
                String currentCurrency = "";
                if (PRINT_PARAMS.get_documentCurrency() != null) {
                    currentCurrency = PRINT_PARAMS.get_documentCurrency();
                }
                template.setAttribute("total_currency", currentCurrency);
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes - content_point_of_sale_custom_header_text");
        }

        try {
            // head_price_total is the head's pay sum, empty when missing.
            if (PRINT_PARAMS != null && PRINT_PARAMS.get_head() != null && PRINT_PARAMS.get_head().getPriceSumValues() != null) {
                template.setAttribute("head_price_total",
                        PRINT_PARAMS.get_head().getPriceSumValues().get_sumPriceForPay() != null
                                ? PRINT_PARAMS.get_head().getPriceSumValues().get_sumPriceForPay().toString()
                                : ""
                );
            } else {
                template.setAttribute("head_price_total", "");
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
        }

        try {
            // point_of_sale_city is taken from the payer's city.
            if (PRINT_PARAMS != null && PRINT_PARAMS.get_payerInfo() != null && PRINT_PARAMS.get_payerInfo().get_city() != null) {
                template.setAttribute("point_of_sale_city", PRINT_PARAMS.get_payerInfo().get_city());
            } else {
                template.setAttribute("point_of_sale_city", null);
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
        }

        try {
            // Print time uses 'dd-MM-yyyy HH:mm:ss' with the US locale, with dashes unlike the
            // dotted dates elsewhere.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            Date date = Calendar.getInstance().getTime();
            template.setAttribute("point_of_sale_date_time", df.format(date));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
        }

        try {
            if (PRINT_PARAMS != null && PRINT_PARAMS.get_docInfo() != null && PRINT_PARAMS.get_docInfo().get_userName() != null) {
                // worker_name comes from the document info's user name.
                template.setAttribute("worker_name", PRINT_PARAMS.get_docInfo().get_userName());
            } else {
                template.setAttribute("worker_name", "");
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
        }

        fillPaymentMethods(template);

        try {
            // The tax type labels are fixed text, not read from the document's tax data.
            template.setAttribute("tax_type_A", "0.00 %");
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
        }

        try {
            template.setAttribute("tax_type_B", "9.50 %");
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
        }

        try {
            template.setAttribute("tax_type_C", "22.00 %");
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
        }

        // Per-rate tax lists come from the head's price sums.
        fillPriceTaxes(template);

        // point_of_sale_date_time_test holds the head's creation time in the same dashed format.
        if (PRINT_PARAMS != null && PRINT_PARAMS.get_head() != null && PRINT_PARAMS.get_head().get_dTCreation() != null) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
                Date date = PRINT_PARAMS.get_head().get_dTCreation();
                template.setAttribute("point_of_sale_date_time_test", df.format(date));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
            }
        } else {
            template.setAttribute("point_of_sale_date_time_test", "");
        }

        // The customer block is filled only for customers with a tax number: the 'Kupec:' label,
        // name, address, city, post, and the tax number after the 'ID kupca za DDV: ' label.
        if (PRINT_PARAMS != null && PRINT_PARAMS.get_head() != null && PRINT_PARAMS.get_head().get_customer() != null &&
                PRINT_PARAMS.get_head().get_customer().get_taxNumber() != null) {
            try {
                template.setAttribute("customer", "Kupec:");
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
            }

            insertValueInTemplate(template, "customer_name", PRINT_PARAMS.get_head().get_customer().get_name_full());
            insertValueInTemplate(template, "customer_address", PRINT_PARAMS.get_head().get_customer().get_address());
            insertValueInTemplate(template, "customer_city", PRINT_PARAMS.get_head().get_customer().get_city());
            insertValueInTemplate(template, "customer_post", PRINT_PARAMS.get_head().get_customer().get_post());

            if (PRINT_PARAMS.get_head().get_customer().get_taxNumber() != null) {
                insertValueInTemplate(template, "customer_tax_number", "ID kupca za DDV: " + PRINT_PARAMS.get_head().get_customer().get_taxNumber());
            }
        } else {
            // Without a customer tax number, all six customer slots are passed null.
            template.setAttribute("customer", null);
            template.setAttribute("customer_name", null);
            template.setAttribute("customer_address", null);
            template.setAttribute("customer_city", null);
            template.setAttribute("customer_post", null);
            template.setAttribute("customer_tax_number", null);
        }
    }

    public void fillCompanyInfo(StringTemplate template) {
    }

    public void fillPOSInfo(StringTemplate template) {
        try {
            new StringBuilder();
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPOSInfo");
        }
    }

    public void fillParentPOSInfo(StringTemplate template) {
        try {
            new StringBuilder();
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillParentPOSInfo");
        }
    }

    /**
     * @Brief adds cash register specific data (e.g. summary sums of sales) to
     * the template
     * @param template
     */
    private void fillCashRegisterAttributes(StringTemplate template) {
        try {
            try {
                // Called only when PRINT_PARAMS has a cash register. The register head prints
                // empty when missing.
                template.setAttribute("cash_register_number",
                        PRINT_PARAMS.get_cashRegister().get_cashRegisterHead() != null
                                ? PRINT_PARAMS.get_cashRegister().get_cashRegisterHead()
                                : ""
                );
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillCashRegisterAtt");
            }

            try {
                // The open time is formatted with minutes, or written empty.
                Date date = PRINT_PARAMS.get_cashRegister().get_cashregisterOpenDate();
                if (date != null) {
                    insertValueInTemplate(
                            template,
                            "cash_register_date_time_opened",
                            PRINT_PARAMS.get_cashRegister().get_cashregisterOpenDate(),
                            "dd.MM.yyyy HH:mm"
                    );
                } else {
                    template.setAttribute("cash_register_date_time_opened", "");
                }
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillCashRegisterAtt");
            }

            if (PRINT_PARAMS != null && PRINT_PARAMS.get_cashRegister() != null) {
                // The close time goes through insertValueInTemplate, which also writes empty for
                // null.
                insertValueInTemplate(
                        template,
                        "cash_register_date_time_closed",
                        PRINT_PARAMS.get_cashRegister().get_cashRegisterCloseDate(),
                        "dd.MM.yyyy HH:mm"
                );

                // Start and final cash amounts print as BigDecimal text, empty when missing.
                try {
                    template.setAttribute("cash_register_start_cash_amount",
                            PRINT_PARAMS.get_cashRegister().get_cashRegisterStartCashAmount() != null
                                    ? PRINT_PARAMS.get_cashRegister().get_cashRegisterStartCashAmount().toString()
                                    : ""
                    );
                } catch (Exception ex) {
                    CommonFunctions.crashlyticsLog(ex, "fillCashRegisterAtt");
                }

                try {
                    template.setAttribute("cash_register_final_cash_amount",
                            PRINT_PARAMS.get_cashRegister().get_cashRegisterFinalCashAmount() != null
                                    ? PRINT_PARAMS.get_cashRegister().get_cashRegisterFinalCashAmount().toString()
                                    : ""
                    );
                } catch (Exception ex) {
                    CommonFunctions.crashlyticsLog(ex, "fillCashRegisterAtt");
                }
            }

            // Each payment type appends a name, an amount and a currency, so the three lists stay
            // parallel. The map's iteration order decides the print order. Entries with a null key
            // are skipped.
            if (PRINT_PARAMS != null && PRINT_PARAMS.get_cashRegister() != null && PRINT_PARAMS.get_cashRegister().get_paymentTypeBreakdown() != null && !PRINT_PARAMS.get_cashRegister().get_paymentTypeBreakdown().isEmpty()) {
                try {
                    for (Map.Entry<String, BigDecimal> entry : PRINT_PARAMS.get_cashRegister().get_paymentTypeBreakdown().entrySet()) {
                        if (entry != null && entry.getKey() != null) {
                            template.setAttribute("cash_register_payment_method_name",
                                    entry.getKey() != null
                                            ? entry.getKey()
                                            : ""
                            );

                            template.setAttribute("cash_register_payment_method_amount",
                                    entry.getValue() != null
                                            ? entry.getValue().toString()
                                            : ""
                            );

                            String currentCurrency = "";
                            if (PRINT_PARAMS.get_documentCurrency() != null) {
                                currentCurrency = PRINT_PARAMS.get_documentCurrency();
                            }
                            template.setAttribute("cash_register_payment_method_currency", currentCurrency);
                        }
                    }
                } catch (Exception ex) {
                    CommonFunctions.crashlyticsLog(ex, "fillCashRegisterAtt (key: cash_register_payment_method)");
                }
            }

            if (PRINT_PARAMS != null && PRINT_PARAMS.get_cashRegister() != null && PRINT_PARAMS.get_cashRegister().get_documentRangeList() != null) {
                try {
                    // Each document range appends its ERP document type and its first and last
                    // document heads. A null entry in the list throws and stops the remaining
                    // ranges.
                    for (DocumentRange dr : PRINT_PARAMS.get_cashRegister().get_documentRangeList()) {
                        template.setAttribute("document_range_erp_doc_type",
                                dr.get_ERPDocType() != null
                                        ? dr.get_ERPDocType()
                                        : ""
                        );

                        template.setAttribute("document_range_first_doc_type",
                                dr.get_firstDocHead() != null
                                        ? dr.get_firstDocHead()
                                        : ""
                        );

                        template.setAttribute("document_range_last_doc_type",
                                dr.get_lastDocHead() != null
                                        ? dr.get_lastDocHead()
                                        : ""
                        );
                    }
                } catch (Exception ex) {
                    CommonFunctions.crashlyticsLog(ex, "fillCashRegisterAtt (key: document_range)");
                }
            }
            if (PRINT_PARAMS != null) {
                String currentCurrency = "";
                if (PRINT_PARAMS.get_documentCurrency() != null) {
                    currentCurrency = PRINT_PARAMS.get_documentCurrency();
                }
                template.setAttribute("cash_register_currency", currentCurrency);
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillCashRegisterAtt");
        }
    }

    /**
     * @Brief copies the items (positions) from within the provided data package
     * into the HTML template
     * @param template
     */
    public void fillPositionsList(StringTemplate template) {
        try {
            // One point of sale row per position. Product name and unit are skipped for positions
            // without a product, and prices for those without calculated values, while amount and
            // discount are appended for each position, so these lists can differ in length.
            for (Position position : PRINT_PARAMS.get_positions()) {
                // a failure skips the rest of this position only
                try {
                    if (position.get_product() != null) {
                        template.setAttribute("head_position_product_name",
                                position.get_product().get_name_full() != null
                                        ? position.get_product().get_name_full()
                                        : ""
                        );
                    }

                    template.setAttribute("head_position_amount",
                            position.get_amount1() != null
                                    ? position.get_amount1().toString()
                                    : ""
                    );

                    if (position.get_product() != null) {
                        template.setAttribute("head_position_product_unit_name",
                                position.get_product().get_unitTitle() != null
                                        ? position.get_product().get_unitTitle()
                                        : ""
                        );
                    }

                    if (position.getPriceCalculatedValues() != null) {
                        template.setAttribute("head_position_product_price",
                                position.getPriceCalculatedValues().get_unitPriceWithTax() != null
                                        ? position.getPriceCalculatedValues().get_unitPriceWithTax().toString()
                                        : ""
                        );
                    }

                    // Discount falls back to '0.00', two decimals, unlike the '0.0000' default of
                    // the row sets.
                    template.setAttribute("head_position_discount",
                            position.get_discount() != null
                                    ? position.get_discount().toString()
                                    : "0.00"
                    );

                    if (position.getPriceCalculatedValues() != null) {
                        template.setAttribute("head_position_price",
                                position.getPriceCalculatedValues().get_totalPriceForPay() != null
                                        ? position.getPriceCalculatedValues().get_totalPriceForPay().toString()
                                        : ""
                        );
                    }
                } catch (Exception ex) {
                    CommonFunctions.crashlyticsLog(ex, "fillPositionsList");
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPositionsList");
        }
    }

    /**
     * @Brief add the payment method and the paid and returned amounts to the HTML template
     * @param template
     */
    public void fillPaymentMethods(StringTemplate template) {
        try {
            // Nothing is written unless an amount paid exists. With a payment method, the name
            // when present, the received amount and the currency follow; without one,
            // head_payment_method_name is passed null. The returned amount and its currency are
            // added whenever an amount returned exists.
            if (PRINT_PARAMS != null && PRINT_PARAMS.get_head() != null && PRINT_PARAMS.get_head().get_amountPaid() != null) {
                if (PRINT_PARAMS.get_head().get_paymentMethod() != null) {
                    if (PRINT_PARAMS.get_head().get_paymentMethodName() != null) {
                        try {
                            template.setAttribute("head_payment_method_name",
                                    PRINT_PARAMS.get_head().get_paymentMethodName()
                            );
                        } catch (Exception ex) {
                            CommonFunctions.crashlyticsLog(ex, "fillPaymentMethods");
                        }
                    }

                    if (PRINT_PARAMS.get_head().get_amountPaid() != null) {
                        try {
                            template.setAttribute("head_payment_amount_received",
                                    PRINT_PARAMS.get_head().get_amountPaid().toString()
                            );
                        } catch (Exception ex) {
                            CommonFunctions.crashlyticsLog(ex, "fillPaymentMethods");
                        }
                    }

                    try {
                        String currentCurrency = "";
                        if (PRINT_PARAMS.get_documentCurrency() != null) {
                            currentCurrency = PRINT_PARAMS.get_documentCurrency();
                        }
                        template.setAttribute("head_payment_currency_name", currentCurrency);
                    } catch (Exception ex) {
                        CommonFunctions.crashlyticsLog(ex, "fillPaymentMethods");
                    }
                } else {
                    template.setAttribute("head_payment_method_name", null);
                }

                if (PRINT_PARAMS.get_head().get_amountReturned() != null) {
                    try {
                        String currentCurrency = "";
                        if (PRINT_PARAMS.get_documentCurrency() != null) {
                            currentCurrency = PRINT_PARAMS.get_documentCurrency();
                        }
                        template.setAttribute("head_payment_currency_returned", currentCurrency);
                    } catch (Exception ex) {
                        CommonFunctions.crashlyticsLog(ex, "fillPaymentMethods");
                    }
                    try {
                        template.setAttribute("head_payment_amount_returned",
                                PRINT_PARAMS.get_head().get_amountReturned() != null
                                        ? PRINT_PARAMS.get_head().get_amountReturned().toString()
                                        : ""
                        );
                    } catch (Exception ex) {
                        CommonFunctions.crashlyticsLog(ex, "fillPaymentMethods");
                    }
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPaymentMethods");
        }
    }

    /**
     * @Brief add the data per tax type into the respective sections of the HTML template
     * @param template
     */
    public void fillPriceTaxes(StringTemplate template) {
        try {
            // Requires all three per-rate maps. get_head() is not null-checked, so a bundle
            // without a head ends in the catch with nothing written.
            if (PRINT_PARAMS != null && PRINT_PARAMS.get_head().getPriceSumValues() != null && PRINT_PARAMS.get_head().getPriceSumValues().get_taxBaseValues() != null
                    && PRINT_PARAMS.get_head().getPriceSumValues().get_taxValues() != null && PRINT_PARAMS.get_head().getPriceSumValues().get_taxBrutValues() != null) {

                // get the bases for taxes
                for (Map.Entry<BigDecimal, BigDecimal> entry : PRINT_PARAMS.get_head().getPriceSumValues().get_taxBaseValues().entrySet()) {
                    // prevent nullpointerexception
                    if (entry != null && entry.getKey() != null) {
                        // Rate and base are appended in pairs for each entry with a non-null key.
                        template.setAttribute("price_head_tax",
                                entry.getKey().toString()
                        );

                        template.setAttribute("price_head_tax_base",
                                entry.getValue() != null
                                        ? entry.getValue().toString()
                                        : ""
                        );
                    }
                }

                // get the tax sums
                for (Map.Entry<BigDecimal, BigDecimal> entry : PRINT_PARAMS.get_head().getPriceSumValues().get_taxValues().entrySet()) {
                    // prevent nullpointerexception
                    if (entry != null && entry.getKey() != null) {
                        // Tax totals come from their own map, in that map's iteration order, which
                        // can differ from the base map's order.
                        template.setAttribute("price_head_tax_total",
                                entry.getValue() != null
                                        ? entry.getValue().toString()
                                        : ""
                        );
                    }
                }

                // get the gross sums (price with tax)
                for (Map.Entry<BigDecimal, BigDecimal> entry : PRINT_PARAMS.get_head().getPriceSumValues().get_taxBrutValues().entrySet()) {
                    // prevent nullpointerexception
                    if (entry != null && entry.getKey() != null) {
                        // Gross totals come from a third map, in its own order.
                        template.setAttribute("price_head_price_tax_total",
                                entry.getValue() != null
                                        ? entry.getValue().toString()
                                        : ""
                        );
                    }
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPriceTaxes");
        }
    }

    /*
     * Fills the StringTemplate for the Ekotron printing form from an EsotronDocument. The private
     * static fill method sets one attribute per field: document number and date, then the waste,
     * customer, transport and storage sections. It mutates and returns the same template instance it
     * was given. In StringTemplate 3, calling setAttribute again with a name that is already set
     * appends to it as a multi-valued attribute rather than replacing it. Each template instance
     * should therefore pass through this method only once.
     */
    // private methods
    private static StringTemplate fillWithEkotronSpecifics(StringTemplate template, EsotronDocument doko, Head head) {
        // Each field sits in its own try. A null section, such as the waste part, makes every
        // field of that section throw and be logged separately, while the other sections still
        // fill.
        final String nullToEmpty = "";

        // other for Ekotron printing form
        try {
            template.setAttribute("common_DocumentNu", (doko.get_common().get_documentNumber() != null ? doko.get_common().get_documentNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_nameFull", (doko.get_waste().get_waste_NameFull() != null ? doko.get_waste().get_waste_NameFull() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_Code", (doko.get_waste().get_waste_Code() != null ? doko.get_waste().get_waste_Code() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_QList", (doko.get_waste().get_waste_QList() != null ? doko.get_waste().get_waste_QList() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // String.valueOf turns a null object into the text 'null', so a missing amount object
            // prints 'null'; a primitive amount prints its number.
            template.setAttribute("waste_Amount1", (String.valueOf(doko.get_waste().get_waste_Amount1()) != null ? String.valueOf(doko.get_waste().get_waste_Amount1()) : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_Amount2", (String.valueOf(doko.get_waste().get_waste_Amount2()) != null ? String.valueOf(doko.get_waste().get_waste_Amount2()) : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_package_NameFull", (doko.get_waste().get_package_NameFull() != null ? doko.get_waste().get_package_NameFull() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_State", (doko.get_waste().get_waste_State() != null ? doko.get_waste().get_waste_State() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_ReportNumber", (doko.get_waste().get_waste_ReportNumber() != null ? doko.get_waste().get_waste_ReportNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_ReportDate", (doko.get_waste().get_waste_ReportDate() != null ? doko.get_waste().get_waste_ReportDate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_DestinationLocation", (doko.get_customer().get_destinationLocation() != null ? doko.get_customer().get_destinationLocation() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_waste_TransportMethod", (doko.get_waste().get_waste_TransportMethod() != null ? doko.get_waste().get_waste_TransportMethod() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_TaxNumber", (doko.get_customer().get_taxNumber() != null ? doko.get_customer().get_taxNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_CompanyRegNumber", (doko.get_customer().get_companyRegNumber() != null ? doko.get_customer().get_companyRegNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_NameFull", (doko.get_customer().get_nameFull() != null ? doko.get_customer().get_nameFull() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_County", (doko.get_customer().get_county() != null ? doko.get_customer().get_county() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_City", (doko.get_customer().get_city() != null ? doko.get_customer().get_city() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Post", (doko.get_customer().get_post() != null ? doko.get_customer().get_post() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Address", (doko.get_customer().get_address() != null ? doko.get_customer().get_address() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Phone", (doko.get_customer().get_phone() != null ? doko.get_customer().get_phone() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Fax", (doko.get_customer().get_fax() != null ? doko.get_customer().get_fax() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Email", (doko.get_customer().get_email() != null ? doko.get_customer().get_email() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Manufacturer", (doko.get_customer().get_manufacturer() != null ? doko.get_customer().get_manufacturer() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Owner", (doko.get_customer().get_owner() != null ? doko.get_customer().get_owner() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Operator", (doko.get_customer().get_operator() != null ? doko.get_customer().get_operator() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_WasteR9", (doko.get_customer().get_waste_R9() != null ? doko.get_customer().get_waste_R9() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_LicenseGenerator", (doko.get_customer().get_licenseGenerator() != null ? doko.get_customer().get_licenseGenerator() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_LicenseGeneratorDate", (doko.get_customer().get_licenseGeneratorDate() != null ? doko.get_customer().get_licenseGeneratorDate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // The document date is formatted with 'dd.MM.yyyy' for the _1, _2 and _3 slots. A null
            // date makes format throw, and the slot is logged and left unset.
            template.setAttribute("common_DocumentDate_1", (new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) != null ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_ContactPerson", (doko.get_customer().get_contactPerson() != null ? doko.get_customer().get_contactPerson() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_ContactPersonMobile", (doko.get_customer().get_contactPersonMobile() != null ? doko.get_customer().get_contactPersonMobile() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_TaxNumber", (doko.get_transport().get_taxNumber() != null ? doko.get_transport().get_taxNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_CompanyRegNumber", (doko.get_transport().get_companyRegNumber() != null ? doko.get_transport().get_companyRegNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_NameFull", (doko.get_transport().get_nameFull() != null ? doko.get_transport().get_nameFull() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_County", (doko.get_transport().get_county() != null ? doko.get_transport().get_county() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_City", (doko.get_transport().get_city() != null ? doko.get_transport().get_city() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Post", (doko.get_transport().get_post() != null ? doko.get_transport().get_post() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Address", (doko.get_transport().get_address() != null ? doko.get_transport().get_address() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Phone", (doko.get_transport().get_phone() != null ? doko.get_transport().get_phone() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Fax", (doko.get_transport().get_fax() != null ? doko.get_transport().get_fax() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Email", (doko.get_transport().get_email() != null ? doko.get_transport().get_email() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_TransportVehicle", (doko.get_transport().get_transportVehicle() != null ? doko.get_transport().get_transportVehicle() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_LicensePlate", (doko.get_transport().get_licensePlate() != null ? doko.get_transport().get_licensePlate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_LoadingLocation", (doko.get_transport().get_loadingLocation() != null ? doko.get_transport().get_loadingLocation() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Via", (doko.get_transport().get_via() != null ? doko.get_transport().get_via() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_UnloadingLocation", (doko.get_transport().get_unloadingLocation() != null ? doko.get_transport().get_unloadingLocation() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_LicenseTransport", (doko.get_transport().get_licenseTransport() != null ? doko.get_transport().get_licenseTransport() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_LicenseTransportDate", (doko.get_transport().get_licenseTransportDate() != null ? doko.get_transport().get_licenseTransportDate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("common_DocumentDate_2", (new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) != null ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_ContactPerson", (doko.get_transport().get_contactPerson() != null ? doko.get_transport().get_contactPerson() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_ContactPersonMobile", (doko.get_transport().get_contactPersonMobile() != null ? doko.get_transport().get_contactPersonMobile() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_TaxNumber", (doko.get_storage().get_taxNumber() != null ? doko.get_storage().get_taxNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_CompanyRegNumber", (doko.get_storage().get_companyRegNumber() != null ? doko.get_storage().get_companyRegNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_NameFull", (doko.get_storage().get_nameFull() != null ? doko.get_storage().get_nameFull() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_County", (doko.get_storage().get_county() != null ? doko.get_storage().get_county() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_City", (doko.get_storage().get_city() != null ? doko.get_storage().get_city() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_Post", (doko.get_storage().get_post() != null ? doko.get_storage().get_post() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_Address", (doko.get_storage().get_address() != null ? doko.get_storage().get_address() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_Phone", (doko.get_storage().get_phone() != null ? doko.get_storage().get_phone() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_Fax", (doko.get_storage().get_fax() != null ? doko.get_storage().get_fax() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_Email", (doko.get_storage().get_email() != null ? doko.get_storage().get_email() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_WasteStoragePlant", (doko.get_storage().get_wasteStoragePlant() != null ? doko.get_storage().get_wasteStoragePlant() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_WasteTreatmentPlant", (doko.get_storage().get_wasteTreatmentPlant() != null ? doko.get_storage().get_wasteTreatmentPlant() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_WasteDisposalPlant", (doko.get_storage().get_wasteDisposalPlant() != null ? doko.get_storage().get_wasteDisposalPlant() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_LicenseStorage", (doko.get_storage().get_licenseStorage() != null ? doko.get_storage().get_licenseStorage() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_LicenseStorageDate", (doko.get_storage().get_licenseStorageDate() != null ? doko.get_storage().get_licenseStorageDate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_StatementTransportVehicle", (doko.get_storage().get_statementTransportVehicle() != null ? doko.get_storage().get_statementTransportVehicle() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_StatementLicencePlate", (doko.get_storage().get_statementLicencePlate() != null ? doko.get_storage().get_statementLicencePlate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("common_DocumentDate_3", (new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) != null ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_Person", (doko.get_storage().get_contactPerson() != null ? doko.get_storage().get_contactPerson() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_PersonMobile", (doko.get_storage().get_contactPersonMobile() != null ? doko.get_storage().get_contactPersonMobile() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("headNoteDOKO", (doko.get_common().get_documentsNote() != null ? doko.get_common().get_documentsNote() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillAttributes");
        }

        return template;
    }

    /**
     * Fills a string template with values taken from an Esotron document, covering the waste,
     * customer, common, transport and storage data. Missing values are set as empty strings and
     * a failure on one attribute is logged without stopping the others.
     */
    private static StringTemplate fillWithEkotronSpecifics_v2(StringTemplate tempCurrentTemplate, EsotronDocument doko, Head h_ForOce){

        // Fill the specific data ****************************************************************************************************************************
        String tmpAD = "";
        // The document number is read before any section check, so a missing common part throws
        // here and is logged.
        try{tempCurrentTemplate.setAttribute("common_DocumentNu", (null != doko.get_common().get_documentNumber() ? doko.get_common().get_documentNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        // Unlike fillWithEkotronSpecifics, each section is checked for null first, so a missing
        // section adds none of its attributes and logs nothing. The slot names match that method;
        // the three document dates are grouped under the common check, and headNoteDOKO is filled
        // last.
        if(null != doko.get_waste()){
            try{tempCurrentTemplate.setAttribute("waste_nameFull", (null != doko.get_waste().get_waste_NameFull() ? doko.get_waste().get_waste_NameFull() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_Code", (null != doko.get_waste().get_waste_Code() ? doko.get_waste().get_waste_Code() : tmpAD));  } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_QList", (null != doko.get_waste().get_waste_QList() ? doko.get_waste().get_waste_QList() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            // String.valueOf gives the text 'null' for a null amount object, and that text is what
            // the slot receives.
            try{tempCurrentTemplate.setAttribute("waste_Amount1", (null != String.valueOf(doko.get_waste().get_waste_Amount1()) ? String.valueOf(doko.get_waste().get_waste_Amount1()) : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_Amount2", (null != String.valueOf(doko.get_waste().get_waste_Amount2()) ? String.valueOf(doko.get_waste().get_waste_Amount2()) : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_package_NameFull", (null != doko.get_waste().get_package_NameFull() ? doko.get_waste().get_package_NameFull() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_State", (null != doko.get_waste().get_waste_State() ? doko.get_waste().get_waste_State() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_ReportNumber", (null != doko.get_waste().get_waste_ReportNumber() ? doko.get_waste().get_waste_ReportNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_ReportDate", (null != doko.get_waste().get_waste_ReportDate() ? doko.get_waste().get_waste_ReportDate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_waste_TransportMethod", (null != doko.get_waste().get_waste_TransportMethod() ? doko.get_waste().get_waste_TransportMethod() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        }
        if(null != doko.get_customer()) {
            try{tempCurrentTemplate.setAttribute("customer_DestinationLocation", (null != doko.get_customer().get_destinationLocation() ? doko.get_customer().get_destinationLocation() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_TaxNumber", (null != doko.get_customer().get_taxNumber() ? doko.get_customer().get_taxNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_CompanyRegNumber", (null != doko.get_customer().get_companyRegNumber() ? doko.get_customer().get_companyRegNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_NameFull", (null != doko.get_customer().get_nameFull() ? doko.get_customer().get_nameFull() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_County", (null != doko.get_customer().get_county() ? doko.get_customer().get_county() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_City", (null != doko.get_customer().get_city() ? doko.get_customer().get_city() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Post", (null != doko.get_customer().get_post() ? doko.get_customer().get_post() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Address", (null != doko.get_customer().get_address() ? doko.get_customer().get_address() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Phone", (null != doko.get_customer().get_phone() ? doko.get_customer().get_phone() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Fax", (null != doko.get_customer().get_fax() ? doko.get_customer().get_fax() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Email", (null != doko.get_customer().get_email() ? doko.get_customer().get_email() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Manufacturer", (null != doko.get_customer().get_manufacturer() ? doko.get_customer().get_manufacturer() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Owner", (null != doko.get_customer().get_owner() ? doko.get_customer().get_owner() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Operator", (null != doko.get_customer().get_operator() ? doko.get_customer().get_operator() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_WasteR9", (null != doko.get_customer().get_waste_R9() ? doko.get_customer().get_waste_R9() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_LicenseGenerator", (null != doko.get_customer().get_licenseGenerator() ? doko.get_customer().get_licenseGenerator() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_LicenseGeneratorDate", (null != doko.get_customer().get_licenseGeneratorDate() ? doko.get_customer().get_licenseGeneratorDate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_ContactPerson", (null != doko.get_customer().get_contactPerson() ? doko.get_customer().get_contactPerson() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_ContactPersonMobile", (null != doko.get_customer().get_contactPersonMobile() ? doko.get_customer().get_contactPersonMobile() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        }
        if(null != doko.get_common()) {
            // All three date slots carry the same formatted document date. A null date throws, and
            // each slot is logged and left unset.
            try{tempCurrentTemplate.setAttribute("common_DocumentDate_1", (null != new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("common_DocumentDate_2", (null != new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("common_DocumentDate_3", (null != new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        }
        if(null != doko.get_transport()) {
            try{tempCurrentTemplate.setAttribute("transport_TaxNumber", (null != doko.get_transport().get_taxNumber() ? doko.get_transport().get_taxNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_CompanyRegNumber", (null != doko.get_transport().get_companyRegNumber() ? doko.get_transport().get_companyRegNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_NameFull", (null != doko.get_transport().get_nameFull() ? doko.get_transport().get_nameFull() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_County", (null != doko.get_transport().get_county() ? doko.get_transport().get_county() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_City", (null != doko.get_transport().get_city() ? doko.get_transport().get_city() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Post", (null != doko.get_transport().get_post() ? doko.get_transport().get_post() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Address", (null != doko.get_transport().get_address() ? doko.get_transport().get_address() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Phone", (null != doko.get_transport().get_phone() ? doko.get_transport().get_phone() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Fax", (null != doko.get_transport().get_fax() ? doko.get_transport().get_fax() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Email", (null != doko.get_transport().get_email() ? doko.get_transport().get_email() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_TransportVehicle", (null != doko.get_transport().get_transportVehicle() ? doko.get_transport().get_transportVehicle() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_LicensePlate", (null != doko.get_transport().get_licensePlate() ? doko.get_transport().get_licensePlate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_LoadingLocation", (null != doko.get_transport().get_loadingLocation() ? doko.get_transport().get_loadingLocation() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Via", (null != doko.get_transport().get_via() ? doko.get_transport().get_via() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_UnloadingLocation", (null != doko.get_transport().get_unloadingLocation() ? doko.get_transport().get_unloadingLocation() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_LicenseTransport", (null != doko.get_transport().get_licenseTransport() ? doko.get_transport().get_licenseTransport() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_LicenseTransportDate", (null != doko.get_transport().get_licenseTransportDate() ? doko.get_transport().get_licenseTransportDate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_ContactPerson", (null != doko.get_transport().get_contactPerson() ? doko.get_transport().get_contactPerson() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_ContactPersonMobile", (null != doko.get_transport().get_contactPersonMobile() ? doko.get_transport().get_contactPersonMobile() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        }
        if(null != doko.get_storage()) {
            try{tempCurrentTemplate.setAttribute("storage_TaxNumber", (null != doko.get_storage().get_taxNumber() ? doko.get_storage().get_taxNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_CompanyRegNumber", (null != doko.get_storage().get_companyRegNumber() ? doko.get_storage().get_companyRegNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_NameFull", (null != doko.get_storage().get_nameFull() ? doko.get_storage().get_nameFull() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_County", (null != doko.get_storage().get_county() ? doko.get_storage().get_county() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_City", (null != doko.get_storage().get_city() ? doko.get_storage().get_city() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_Post", (null != doko.get_storage().get_post() ? doko.get_storage().get_post() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_Address", (null != doko.get_storage().get_address() ? doko.get_storage().get_address() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_Phone", (null != doko.get_storage().get_phone() ? doko.get_storage().get_phone() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_Fax", (null != doko.get_storage().get_fax() ? doko.get_storage().get_fax() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_Email", (null != doko.get_storage().get_email() ? doko.get_storage().get_email() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_WasteStoragePlant", (null != doko.get_storage().get_wasteStoragePlant() ? doko.get_storage().get_wasteStoragePlant() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_WasteTreatmentPlant", (null != doko.get_storage().get_wasteTreatmentPlant() ? doko.get_storage().get_wasteTreatmentPlant() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_WasteDisposalPlant", (null != doko.get_storage().get_wasteDisposalPlant() ? doko.get_storage().get_wasteDisposalPlant() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_LicenseStorage", (null != doko.get_storage().get_licenseStorage() ? doko.get_storage().get_licenseStorage() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_LicenseStorageDate", (null != doko.get_storage().get_licenseStorageDate() ? doko.get_storage().get_licenseStorageDate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_StatementTransportVehicle", (null != doko.get_storage().get_statementTransportVehicle() ? doko.get_storage().get_statementTransportVehicle() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_StatementLicencePlate", (null != doko.get_storage().get_statementLicencePlate() ? doko.get_storage().get_statementLicencePlate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_Person", (null != doko.get_storage().get_contactPerson() ? doko.get_storage().get_contactPerson() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_PersonMobile", (null != doko.get_storage().get_contactPersonMobile() ? doko.get_storage().get_contactPersonMobile() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        }
        // Fill the specific data ****************************************************************************************************************************

        // Fill the common data ******************************************************************************************************************************
        if(null != doko.get_common()) {
            // headNoteDOKO also needs the common part and defaults to empty.
            try{tempCurrentTemplate.setAttribute("headNoteDOKO", (null != doko.get_common().get_documentsNote() ? doko.get_common().get_documentsNote() : tmpAD));            } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillAttributes");}
        }
        // Fill the common data ******************************************************************************************************************************

        return tempCurrentTemplate;
    }

    public static String alignStringRight(String str) {
        return alignStringRightProc(str);
    }

    /**
     * Counts spaces from the end and moves them to the front, keeping the length: 'ab  ' becomes '
     * ab', and 'ab' is returned as is. The scan stops before index 0, so in an all-space string
     * the first character is not counted and the text comes back unchanged. A null argument is
     * caught and logged, and null is returned.
     */
    private static String alignStringRightProc(String str) {
        try {
            if (str.length() > 0) {
                int numOfWhiteSpaces = 0;

                for (int i = str.length() - 1; i > 0; i--) {
                    if (i == str.length() - 1) {
                        if (str.charAt(i) != ' ') {
                            break;
                        }
                    }

                    if (str.charAt(i) == ' ') {
                        numOfWhiteSpaces++;
                    } else {
                        break;
                    }
                }

                // The moved spaces are written first and the text without its trailing spaces
                // after them, so the length is unchanged.
                if (numOfWhiteSpaces > 0) { // replace
                    StringBuilder tempStr = new StringBuilder();
                    for (int i = 0; i < numOfWhiteSpaces; i++)
                        tempStr.append(' ');
                    tempStr.append(str.substring(0, str.length() - numOfWhiteSpaces));

                    str = tempStr.toString();
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "alignStringRightProc");
        }
        return str;
    }

    public static String alignStringLeft(String str) {
        return alignStringLeftProc(str);
    }

    /**
     * Mirror of the right alignment: leading spaces move to the end, so '  ab' becomes 'ab  '. The
     * scan stops before the last index, so an all-space string is returned unchanged. Null is
     * logged and returned as is.
     */
    private static String alignStringLeftProc(String str) {
        try {
            if (str.length() > 0) {
                int numOfWhiteSpaces = 0;

                for (int i = 0; i < str.length() - 1; i++) {
                    if (i == 0) {
                        if (str.charAt(i) != ' ') {
                            break;
                        }
                    }

                    if (str.charAt(i) == ' ') {
                        numOfWhiteSpaces++;
                    } else {
                        break;
                    }
                }

                if (numOfWhiteSpaces > 0) { // replace
                    StringBuilder tempStr = new StringBuilder();
                    tempStr.append(str.substring(numOfWhiteSpaces));
                    for (int i = 0; i < numOfWhiteSpaces; i++)
                        tempStr.append(' ');

                    str = tempStr.toString();
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "alignStringLeftProc");
        }
        return str;
    }

    public static String alignStringCenter(String str) {
        return alignStringCenterProc(str);
    }

    /**
     * Centres text by left-aligning it first, then splitting the trailing spaces into half before
     * and half after, with the extra one after when the count is odd. Example: ' ab  ' becomes 'ab
     * ', with three trailing spaces, and then ' ab  '; 'ab    ' becomes '  ab  '.
     */
    private static String alignStringCenterProc(String str) {
        try {
            if (str.length() > 0) {
                // Left-aligning first gathers the leading and trailing spaces at the end, where
                // the loop below counts them all.
                str = alignStringLeft(str);

                int numOfWhiteSpaces = 0;
                for (int i = str.length() - 1; i > 0; i--) {
                    if (i == str.length() - 1) {

                        if (str.charAt(i) != ' ') {
                            break;
                        }
                    }

                    if (str.charAt(i) == ' ') {
                        numOfWhiteSpaces++;
                    } else {
                        break;
                    }
                }

                if (numOfWhiteSpaces > 0) { // replace
                    StringBuilder tempStr = new StringBuilder();
                    // For an odd count the extra space goes after the text; five spaces split as
                    // two before and three after.
                    int modulo = (numOfWhiteSpaces % 2);
                    int firstHalfOfWhiteSpaces = 0;
                    int secondHalfOfWhiteSpaces = 0;
                    if (numOfWhiteSpaces % 2 == 0) {
                        firstHalfOfWhiteSpaces = numOfWhiteSpaces / 2;
                        secondHalfOfWhiteSpaces = numOfWhiteSpaces / 2;
                    } else {
                        firstHalfOfWhiteSpaces = numOfWhiteSpaces / 2;
                        secondHalfOfWhiteSpaces = (numOfWhiteSpaces / 2) + 1;
                    }

                    for (int i = 0; i < firstHalfOfWhiteSpaces; i++)
                        tempStr.append(' ');

                    tempStr.append(str.substring(0, str.length() - numOfWhiteSpaces));
                    for (int i = 0; i < secondHalfOfWhiteSpaces; i++)
                        tempStr.append(' ');

                    str = tempStr.toString();
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "alignStringCenterProc");
        }
        return str;
    }

    public static Object specificStringSize(Object o, String size) {
        return specificStringSizeProc(o, size);
    }

    /**
     * size carries the width after the first underscore, e.g. 'size_6'. The value is cut to that
     * many characters or padded with spaces: 'Milk' gives 'Milk  ' and 'Chocolate' gives 'Chocol'.
     * A size without an underscore, a non-numeric width or a null o throws out of this method.
     */
    private static Object specificStringSizeProc(Object o, String size) {
        int iStringLength = Integer.parseInt(size.split("_")[1]);

        if (o.toString().length() > iStringLength) {
            o = o.toString().substring(0, iStringLength);
        } else if (o.toString().length() < iStringLength) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < iStringLength; j++) sb.append(" ");

            o = (o + sb.toString()).toString().substring(0, iStringLength);
        }

        return o;
    }

    /**
     * Wraps the value's text in a small element; null prints as 'null'.
     */
    public static Object smallFont(Object o) {
        return "<small>" + o + "</small>";
    }

    public static Object specificDecimalPlaces(Object o, String decPlaces) {
        return specificDecimalPlacesProc(o, decPlaces);
    }

    /**
     * decPlaces is placed right after '%,' in a format string, so '.2' builds '%,.2f'. 1234.567
     * then becomes '1,234.57' in a locale that groups with commas, since String.format uses the
     * default locale. The value passes through float, so digits beyond about seven significant
     * places are lost. Non-numeric input is logged and returned unchanged.
     */
    private static Object specificDecimalPlacesProc(Object o, String decPlaces) {
        String sNumber = "";
        try {
            if (o != null && decPlaces != null && !decPlaces.isEmpty()) {
                sNumber = o.toString();

                // Float.parseFloat accepts only plain decimal text, so grouped input such as
                // '1,234.5' fails and comes back unchanged.
                sNumber = String.format("%," + decPlaces + "f", Float.parseFloat(sNumber));

                // trim drops the padding that a width in decPlaces would add; e.g. '10.2' builds
                // '%,10.2f', and the leading spaces are removed.
                o = sNumber.trim();
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "specificDecimalPlaces");
        }

        return o;
    }

    public static String findHtmlEncoding(String htmlTemplate) {
        return findHtmlEncodingProc(htmlTemplate);
    }

    /**
     * Returns the text between the first 'content="' in the template and the next '">' after it. A
     * meta tag with content="text/html; charset=utf-8"> gives 'text/html; charset=utf-8'. An empty
     * string is returned when either marker is missing. It takes the first content attribute,
     * whatever tag it belongs to.
     */
    private static String findHtmlEncodingProc(String htmlTemplate) {
        String encoding = "";
        int htmlEncodingStart = htmlTemplate.indexOf("content=\"");
        if (htmlEncodingStart != -1) {
            int htmlEncodingEnd = htmlTemplate.substring(htmlEncodingStart).indexOf("\">");
            if (htmlEncodingEnd != -1) {
                encoding = htmlTemplate.substring(htmlEncodingStart + "content=\"".length(), htmlEncodingStart + htmlEncodingEnd);
            }
        }

        return encoding;
    }

    public static byte[] convertCodePage(String TextLine, String ToCP) {
        return convertCodePageProc(TextLine, ToCP);
    }

    /**
     * Maps text to one byte per character at the same index. A character found in the
     * ten-character unicode string is replaced by the byte at that index in the table named by
     * ToCP: 'cp852', 'cp437' or 'cp1250'. With any other ToCP, a mapped character leaves a zero
     * byte.
     */
    private static byte[] convertCodePageProc(String TextLine, String ToCP) {
        byte[] cp1250 = new byte[]{(byte) 200, (byte) 232, (byte) 198, (byte) 230, (byte) 208, (byte) 240, (byte) 138, (byte) 154, (byte) 142, (byte) 158};
        byte[] cp437 = new byte[]{(byte) 94, (byte) 126, (byte) 93, (byte) 125, (byte) 92, (byte) 124, (byte) 91, (byte) 123, (byte) 64, (byte) 96};
        byte[] cp852 = new byte[]{(byte) 172, (byte) 159, (byte) 143, (byte) 134, (byte) 209, (byte) 208, (byte) 230, (byte) 231, (byte) 166, (byte) 167};
        String unicode = "\u010c\u010d\u0106\u0107\u0110\u0111\u0160\u0161\u017d\u017e";

        int index = 0;
        // The array is twice the input length, but only the first half is written, so 'AB' gives
        // 65, 66, 0, 0.
        byte[] retText = new byte[TextLine.length() * 2];
        for (int i = 0; i < TextLine.length(); i++) {
            if ((index = unicode.indexOf(TextLine.charAt(i))) != -1) {
                if (ToCP.equals("cp852")) {
                    retText[i] = cp852[index];
                } else if (ToCP.equals("cp437")) {
                    retText[i] = cp437[index];
                } else if (ToCP.equals("cp1250")) {
                    retText[i] = cp1250[index];
                }
            } else {
                // Characters outside the mapping are cast to byte, keeping only the low eight
                // bits, so a character above 0xFF turns into an unrelated byte.
                retText[i] = (byte) TextLine.charAt(i);
            }
        }
        return retText;
    }

    public static String hexToString(String hex) {
        return hexToStringProc(hex);
    }

    /**
     * Reads two hex digits at a time into one char, so '414243' gives 'ABC'. An odd final digit is
     * ignored ('41424' gives 'AB'). A non-hex digit counts as -1 from Character.digit, so the pair
     * becomes an unrelated character rather than an error.
     */
    private static String hexToStringProc(String hex) {
        StringBuilder sb = new StringBuilder();
        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        char[] hexData = hex.toCharArray();
        for (int count = 0; count < hexData.length - 1; count += 2) {
            //Convert Hex 49 to byte 01001001 (73)
            int firstDigit = Character.digit(hexData[count], 16);
            int lastDigit = Character.digit(hexData[count + 1], 16);
            //Convert the binary to character representation
            int decimal = firstDigit * 16 + lastDigit;
            sb.append((char) decimal);  //49 -> 'I', 20 -> space...
        }

        return sb.toString();
    }

    /**
     * Writes a CODE_128 barcode, requested at 300 by 150, as PNG data into imageDir under
     * imageName. Content ZXing cannot encode, including an empty string, makes encodeAsBitmap
     * return null, and nothing is written.
     */
    private static void saveBarcode(String barcode, String imageName) {
        Bitmap bitmap = null;
        try {
            // The image is wider than 300 pixels when the barcode needs more modules than that
            // width holds.
            bitmap = encodeAsBitmap(barcode, BarcodeFormat.CODE_128, 300, 150);
        } catch (WriterException e) {
            CommonFunctions.crashlyticsLog(e, "saveBarcode");
        }
        if (bitmap == null) {
            return;
        }

        ContextWrapper cw = new ContextWrapper(_context);
        // Same app-private directory that fillAttributes clears at the start of each fill.
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, imageName);

        FileOutputStream fos = null;
        try {

            // An existing file of that name is overwritten.
            fos = new FileOutputStream(mypath);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "saveBarcode");
        }
    }

    private static String getSavedBarcode(String imageName) {
        ContextWrapper cw = new ContextWrapper(_context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = null;
        try {
            mypath = new File(directory, imageName);
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getSavedBarcode");
        }
        return "file://" + directory.getAbsolutePath() + "/" + imageName;
    }

    //Convert html string from hex to text
    private static String convertHtmlTemplateHexToText(String hexTemplate) {
        // Strips an optional '0x' prefix, turns each pair of hex digits into a byte and decodes
        // the bytes as UTF-8: '0x3C68' gives '<h'. An odd final digit is dropped. A non-hex pair
        // makes parseInt throw, which is logged, and the method returns an empty string.
        String fromBinaryToStringTemplate = "";
        try {
            String hexFormat = "";
            if (hexTemplate != null && !hexTemplate.isEmpty()) {
                if (hexTemplate.startsWith("0x")) {
                    hexFormat = hexTemplate.substring(2);
                } else {
                    hexFormat = hexTemplate;
                }

                byte[] bval = new byte[hexFormat.length() / 2];
                for (int i = 0; i < bval.length; i++) {
                    bval[i] = (byte) Integer.parseInt(hexFormat.substring(2*i, 2*i+2), 16);
                }

                fromBinaryToStringTemplate = new String(bval, "UTF-8");
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "convertHexToText");
        }

        return fromBinaryToStringTemplate;
    }

    //Replace spaces in the text between tags with &nbsp
    private static String fillWithNbsp(String htmlTemplate) {
        // Example: '<p>a b</p><i>x</i>' becomes '<p>a&nbspb</p><i>x</i>', while the space in '<p
        // class=x>' lies inside a tag and stays.
        StringBuilder htmlWtihNbsp = new StringBuilder();
        boolean start = false;
        // Only spaces after a '>' and before the next '<' become &nbsp. Spaces inside tags and
        // before the first '>' are kept, so attributes still parse. The entity is written without
        // a semicolon.
        for (char c : htmlTemplate.toCharArray()) {
            if (c == '>') {start = true;}
            if (c == '<') {start = false;}
            if (start == false) {htmlWtihNbsp.append(c);}
            else if (start == true) {
                if (c != ' ') {
                    htmlWtihNbsp.append(c);
                }
                else {
                    htmlWtihNbsp.append("&nbsp");
                }
            }
        }
        return htmlWtihNbsp.toString();
    }

    /**
     * Zero with scale four, the text '0.0000', used as the default for missing discounts.
     */
    private static String getDecimalZeroValue() {
        return (BigDecimal.ZERO.setScale(4, BigDecimal.ROUND_HALF_UP)).toString();
    }

    /**
     * @param barcode       Barcode value
     * @param format        Barcode format
     * @param img_width     Image width
     * @param img_height    Image height
     * @return              Barcode image
     * @throws WriterException
     */
    private static Bitmap encodeAsBitmap(String barcode, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        // A null barcode returns null before any encoding. A character set hint is passed only for
        // text with characters above 0xFF. Unsupported content or format raises
        // IllegalArgumentException, which is logged here and turned into null, while
        // WriterException goes to the caller.
        String contentsToEncode = barcode;
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // hints stays null for Latin-1 text, which leaves the writer's default character set
            // in place.
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            CommonFunctions.crashlyticsLog(iae, "encodeAsBitmap");
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major pixel buffer: cell (x, y) sits at y times the width plus x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // Each matrix cell becomes one opaque black or white pixel in an ARGB_8888 bitmap of the
        // matrix's own size, which can differ from the requested size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * @param contents Encoding barcode text
     * @return String representation of encoding
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            // Returns 'UTF-8' as soon as a character above 0xFF appears, such as the euro sign.
            // For text within Latin-1, such as 'ABC', it returns null.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
