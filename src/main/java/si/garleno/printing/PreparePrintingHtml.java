package si.garleno.printing;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.antlr.stringtemplate.StringTemplate;

import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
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

/**
 * Fills an HTML StringTemplate with document, customer, position, tax and fiscal data, then saves
 * it and converts it to printer data.
 */
public class PreparePrintingHtml {

    /**
     * All state is static and shared by every instance. The Context constructor overwrites
     * _context for all instances, and the no-argument one relies on an earlier instance having set
     * it, because fillAttributes needs it for the image directory and the preferences.
     */
    static Context _context;
    private static DbComm _db;
    public static EsotronDocument DOKO;
    public static List<String> BARCODE_LIST;
    public static String PRINT_PRN_DATA = "";
    public static boolean previewOnly = false;
    public static PrintParams PRINT_PARAMS;

    private static final int BLACK = Color.BLACK;
    private static final int WHITE = Color.WHITE;

    private static String sarza = "\u0160ar\u017ea: ";
    private static String serijska = "Serijska: ";
    private static String _positiveAmount = "PositiveAmount";
    private static String _negativeAmount = "NegativeAmount";
    private static String _adr = "Adr";
    private static int _positionPositiveAmountCounter = 1;
    private static int _positionNegativeAmountCounter = 1;
    private static int _positionAdrCounter = 1;

    public PreparePrintingHtml(Context context) {
        _context = context;
    }

    public PreparePrintingHtml() {
    }


    /**
     * Returns the rendered HTML, or an empty string on failure. It also replaces the static
     * PRINT_PARAMS, BARCODE_LIST and PRINT_PRN_DATA and writes the print files.
     */
    public String preparePrint(PrintParams printParams) {

        return fillAttributes(printParams);
    }


    private String fillAttributes(PrintParams printParams) {
        String tempErpHead;
        PrinterSettingsController printerSettingsController = new PrinterSettingsController();
        PRINT_PARAMS = printParams;


        // These counters are static and keep their values between calls, so they are reset here to
        // number each document from 1.
        _positionPositiveAmountCounter = 1;
        _positionNegativeAmountCounter = 1;
        _positionAdrCounter = 1;
        try {
            // Missing parts are replaced with empty objects, so the getters below can be called
            // without null checks on the parts themselves.
            Customer payer = printParams.get_payerInfo() != null ? printParams.get_payerInfo() : new Customer();
            Head head = printParams.get_head() != null ? printParams.get_head() : new Head();
            Customer customer = head.get_customer() != null ? head.get_customer() : new Customer();
            ErpHeads erpHeads = printParams.get_erpHeads() != null ? printParams.get_erpHeads() : new ErpHeads();
            List<Position> positions = printParams.get_positions() != null ? printParams.get_positions() : new ArrayList<>();
            List<Position> stats = null;
            TicketStat statsStats = printParams.get_stats();
            if (statsStats != null) {
                // If reading the stats positions fails, stats stays null and the stats rows are
                // skipped.
                try {
                    stats = printParams.get_stats().get_positions();
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes");
                }
            }

            PrinterInfo printerInfo = printParams.get_printerInfo() != null ? printParams.get_printerInfo() : new PrinterInfo();
            String userTitle = printParams.get_userTitle() != null ? printParams.get_userTitle() : new String();

            PrinterSettingsInfo objPrinterSettings;
            // Any text before the first "<html" is dropped, and a template without "<html" is kept
            // whole. Only the part between the first and second "<html" survives, so
            // "a<html>b<html>c" becomes "<html>b".
            String printTemplate = convertHtmlTemplateHexToText(printParams.get_printTemplate());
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

            // Computed once from the template text and passed to every position row, so each row
            // knows whether the template has barcode image slots.
            Boolean barCodeSval = printTemplate.contains("contentBarcodeImg");


            StringTemplate template = new StringTemplate(printTemplate);

            // Issuer fields are always filled with empty strings, and the billing fields below
            // come from the payer.
            insertValueInTemplate(template, "headIssuerCode", "");
            insertValueInTemplate(template, "headIssuerTitle1", "");
            insertValueInTemplate(template, "headIssuerTitle2", "");
            insertValueInTemplate(template, "headIssuerAddress", "");
            insertValueInTemplate(template, "headIssuerCity", "");
            insertValueInTemplate(template, "issuerVAT", "");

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

            insertValueInTemplate(template, "signatureHeadCustomerContactPerson", customer.get_contactPerson());
            insertValueInTemplate(template, "signatureHeadCustomerPhone", customer.get_phone());

            try {
                // One try block covers all four warehouse fields, so an exception on one skips
                // those after it.
                template.setAttribute("headSourceWarehouseCode",  head.get_sourceWarehouseCode() != null ? head.get_sourceWarehouseCode() : "");
                template.setAttribute("headSourceWarehouseName",  head.get_sourceWarehouseName() != null ? head.get_sourceWarehouseName() : "");
                template.setAttribute("headDestinationWarehouseCode", head.get_destinationWarehouseCode() != null ? head.get_destinationWarehouseCode() : "");
                template.setAttribute("headDestinationWarehouseName", head.get_destinationWarehouseName() != null ? head.get_destinationWarehouseName() : "");
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }

            insertValueInTemplate(template, "headLinkMobos", head.get_headLinkMobos());

            insertValueInTemplate(template, "headpripNote", "");

            insertValueInTemplate(template, "headDateTimeCreate", head.get_dTCreation(), "dd.MM.yyyy HH:mm");
            insertValueInTemplate(template, "headTimeCreate", head.get_dTCreation(), "dd.MM.yyyy");
            insertValueInTemplate(template, "clockNow", new Date(), "HH:mm");
            insertValueInTemplate(template, "dateNow", new Date(), "dd.MM.yyyy");


            // headDTAdd1 is filled from the last print time, and headDateDelivery from dTAdd1.
            insertValueInTemplate(template, "headClockPrint", head.get_dTLastPrint(), "HH:mm");
            insertValueInTemplate(template, "headDTAdd1", head.get_dTLastPrint(), "dd.MM.yyyy HH:mm");
            insertValueInTemplate(template, "headDateDelivery", head.get_dTAdd1(), "dd.MM.yyyy");

            try {
                // StringTemplate keeps every value set under one name and renders them all, so
                // headDateCreate is filled from the creation date only when no fiscal issue time
                // exists. When one exists, the fiscal block below fills it instead, and the
                // document shows a single date.
                if (printParams.get_headFiscalSi() == null || printParams.get_headFiscalSi().get_issueDT() == null ) {
                insertValueInTemplate(template, "headDateCreate", head.get_dTCreation(), "dd.MM.yyyy");

                }
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }
            insertValueInTemplate(template, "headDTDueDuration", head.get_dTDueDuration(), "dd.MM.yyyy");
            try {
                // The due date counts from the moment of printing, not from the head's creation. A
                // due duration of 30 gives today plus 30 days, and Calendar rolls over months and
                // years. The payer is never null here, so a payer value, even 0, takes precedence
                // over the customer's.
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
                // headReason is set only for non-empty text, so an empty reason leaves the slot
                // unset.
                if (head.get_reasonText() != null && !head.get_reasonText().isEmpty())
                    insertValueInTemplate(template, "headReason", head.get_reasonText());
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }

            try {
                // headNote adds the "Opomba: " prefix, headNoteWithoutPrefix does not, and both
                // are set only when notes are non-empty.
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

            insertValueInTemplate(template, "headInternalDocumentNo", head.get_head());
            insertValueInTemplate(template, "headMobosDocumentNo", head.get_head());
            tempErpHead = "";
            try {
                // The ERP number joins the parts in reverse order, C then B then A, so A="1",
                // B="2", C="3" gives "321". If any part is null, an empty string is inserted.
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
                template.setAttribute("positionsAdrSum", PRINT_PARAMS.get_adrSum() != null ? PRINT_PARAMS.get_adrSum().toString() : "");
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }


            // Clear previously generated images
            ContextWrapper cw = new ContextWrapper(_context);
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            if (directory.isDirectory()) {
                String[] children = directory.list();
                for (int i = 0; i < children.length; i++) {
                    new File(directory, children[i]).delete();
                }
            }

            // The barcode list is replaced, not cleared, for each call.
            BARCODE_LIST = new ArrayList<String>();
            int positionCounter = 1;


            // Each position makes one row when both lots and serials are null. Otherwise it makes
            // one row per lot and one per serial, all sharing the same positionCounter. A position
            // whose lists are non-null but empty makes no row, yet still advances the counter.
            for (Position p : positions)
            {

                if ((p.get_lots() == null && p.get_serials() == null)) {
                    template = fillPositionInfo(template, p,  null, null, printParams, barCodeSval, positionCounter);
                }
                else {

                    if (p.get_lots() != null && p.get_lots().size() > 0) {
                        for(int k = 0; k < p.get_lots().size(); k++) {
                            template = fillPositionInfo(template, p, (Lot) p.get_lots().get(k), null, printParams, barCodeSval, positionCounter);

                        }
                    }

                    if (p.get_serials() != null && p.get_serials().size() > 0) {
                        for(int k = 0; k < p.get_serials().size(); k++) {
                            template = fillPositionInfo(template, p, null, (Serial) p.get_serials().get(k), printParams, barCodeSval, positionCounter);

                        }
                    }

                }
                positionCounter++;
            }

            fillPositionCustomerCodeSumInfo(template,printParams.get_positionCustomerCodeSum());

            if (printParams.get_serviceFixedAsset() != null) {
                try {
                    // When the item is a fixed asset with a serial, the code is followed by the
                    // serial in brackets, as in "A1 (S9)". Otherwise the plain code is printed.
                    if (printParams.get_serviceFixedAsset().get_fixedAsset() == 1)
                        template.setAttribute("serviceFixedAssetCode", printParams.get_serviceFixedAsset().get_code() + " (" + ((printParams.get_serviceFixedAsset().get_fixedAssetSerial() == null) ? "" : printParams.get_serviceFixedAsset().get_fixedAssetSerial() + ")" ));
                    else
                        insertValueInTemplate(template, "serviceFixedAssetCode", printParams.get_serviceFixedAsset().get_code());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes");
                }
                try {
                    template.setAttribute("serviceFixedAssetName", printParams.get_serviceFixedAsset().get_name_full());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes");
                }
            }


            // Kasovnik stats
            if (stats != null)
                for (Position position : stats) {

                    Product product = position.get_product();

                    try {
                        template.setAttribute("sPosition", (String.valueOf(position.get_position())));
                        template.setAttribute("sName", product.get_name_full() != null ? product.get_name_full() : "");
                        template.setAttribute("sCode", product.get_code() != null ? product.get_code() : "");

                        // A whole amount prints without decimals, so 3.0 becomes "3". Any other
                        // amount uses its own string form.
                        if (String.valueOf(position.get_amount1()) != null) {
                            Float amount2  = position.get_amount1().floatValue();
                            if (amount2 % 1 == 0) {
                                template.setAttribute("sAmount", String.valueOf(Math.round(amount2)) != null ? String.valueOf(Math.round(amount2)) : "");
                            }
                            else
                            {
                                template.setAttribute("sAmount", String.valueOf(position.get_amount1()) != null ? String.valueOf(position.get_amount1()) : "");
                            }
                        }

                        template.setAttribute("sUnit", product.get_unitTitle() != null ? product.get_unitTitle() : "");
                        template.setAttribute("sUnitAmount", "");
                        template.setAttribute("sPrice1", position.get_price1() != null ? position.get_price1().toString() : "");
                        template.setAttribute("sPrice2", "");
                        template.setAttribute("sRabat", "");
                        template.setAttribute("sVAT", product.get_tax() != null ? product.get_tax().toString() : "");
                        template.setAttribute("sTotalVAT", position.get_printAmountTax() != null ? position.get_printAmountTax().toString() : "");
                        template.setAttribute("sTotalWithoutVAT", "");

                        // The big-font markers are HTML comments, so they have no visible effect
                        // in an HTML rendering of each stats row.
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

            // Each head sum is inserted only when the sums object and that value are both present.
            if (head.getPriceSumValues() != null && head.getPriceSumValues().get_sumTaxBase() != null)
                insertValueInTemplate(template, "headSumTaxBase",  head.getPriceSumValues().get_sumTaxBase());

            if (head.getPriceSumValues() != null && head.getPriceSumValues().get_sumTax() != null)
                insertValueInTemplate(template, "headSumTax", head.getPriceSumValues().get_sumTax());

            if (head.getPriceSumValues() != null && head.getPriceSumValues().get_sumDiscount() != null)
                insertValueInTemplate(template, "headSumDiscount", head.getPriceSumValues().get_sumDiscount());

            if (head.getPriceSumValues() != null) {
                try {
                    // Each discount key has its own try block, so one failure does not skip the
                    // rest. Missing sums fall back to getDecimalZeroValue(), and the log message
                    // names the key.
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

                insertValueInTemplate(template, "headPositionDiscount1Value", head.getPriceSumValues().get_sumPositionDiscount1());
                insertValueInTemplate(template, "headPositionDiscount2Value", head.getPriceSumValues().get_sumPositionDiscount2());
                insertValueInTemplate(template, "headPositionDiscount3Value", head.getPriceSumValues().get_sumPositionDiscount3());
                insertValueInTemplate(template, "headPositionDiscount4Value", head.getPriceSumValues().get_sumPositionDiscount4());
                insertValueInTemplate(template, "headPositionDiscount5Value", head.getPriceSumValues().get_sumPositionDiscount5());

                insertValueInTemplate(template, "headPositionSumBase", head.getPriceSumValues().get_positionSumBase());

                insertValueInTemplate(template, "headSumDocumentDiscountTotal", head.getPriceSumValues().get_sumDocumentDiscountTotal());
                insertValueInTemplate(template, "headSumPositionDiscountTotal", head.getPriceSumValues().get_sumPositionDiscountTotal());
            }



            try {
                // Head discounts fall back to getDecimalZeroValue() when unset, so the template
                // always receives a value for each of the five.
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


            // The tax maps are looked up with BigDecimal keys 9.5 (scale 1) and 22 (scale 0).
            // BigDecimal.equals compares scale too, so in an equals-based map a stored key such as
            // 22.00 would not match and that rate would print nothing.
            BigDecimal taxKey = BigDecimal.valueOf(9.5);
            if (head.getPriceSumValues() != null && head.getPriceSumValues().get_taxBaseValues() != null) {
                try {
                    // The rate label and its colon are set only when a tax base exists for that
                    // rate, so a document without 9.5% items shows no 9.5% line.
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
                template.setAttribute("headUser", userTitle);
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headUser)");
            }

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


            if (printParams.get_headReceive() != null && printParams.get_headReceive().getPriceSumValues() != null
                    && printParams.get_headIssue() != null && printParams.get_headIssue().getPriceSumValues() != null) {
                try {
                    // The difference is always printed as a positive double, so an issue sum of
                    // 50.00 and a receive sum of 80.00 print as "30.0", not "30.00". A null
                    // sumPriceForPay inside either head throws, is logged, and leaves the
                    // attribute unset.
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

            if (printParams.get_headFiscalSi() != null) {
                try {
                    if (printParams.get_headFiscalSi().get_businessPremise() != null && printParams.get_headFiscalSi().get_electronicDevice() != null && printParams.get_headFiscalSi().get_invoiceNumber() != null) {
                        // The invoice number joins business premise, electronic device and invoice
                        // number with hyphens, as in "P1-2-42". The second attribute carries the
                        // same text without the "Račun: " prefix.
                        template.setAttribute("headFiscalSiInvoiceNumber", "Račun: " + printParams.get_headFiscalSi().get_businessPremise() + "-" + printParams.get_headFiscalSi().get_electronicDevice() + "-" + printParams.get_headFiscalSi().get_invoiceNumber());
                        template.setAttribute("headFiscalSiInvoiceNumberWithoutPrefix", printParams.get_headFiscalSi().get_businessPremise() + "-" + printParams.get_headFiscalSi().get_electronicDevice() + "-" + printParams.get_headFiscalSi().get_invoiceNumber());
                    }
                }catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: headFiscalSiInvoiceNumber)");
                }
                try {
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
                    if (printParams.get_headFiscalSi().get_issueDT() != null) {
                        // headDateCreate was left unset above whenever the fiscal issue time is
                        // present, so the timestamp with seconds written next is its only value.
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
                        // The print code is split into two 30-character halves, each behind a
                        // two-digit prefix. For a 60-character code this gives "41" plus
                        // characters 0 to 29 (32 characters) and "42" plus characters 30 to 59. A
                        // code shorter than 30 or 60 characters makes substring throw, which is
                        // logged, and that attribute stays unset.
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



            if (printParams.get_racun() != null) {
                try {
                    template.setAttribute("racunOznPosPr", printParams.get_racun().get_oznPosPr() != null ? printParams.get_racun().get_oznPosPr() : "");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: racunOznPosPr)");
                }
                try {
                    template.setAttribute("racunOznNapUr", "Račun: " + printParams.get_racun().get_oznNapUr() != null ? printParams.get_racun().get_oznNapUr() : null);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes (key: racunOznNapUr)");
                }
                try {
                    template.setAttribute("racunBrOznRac", "Račun: " + printParams.get_racun().get_brOznRac() != null ? printParams.get_racun().get_brOznRac() : null);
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
            // With no saved choice, the printer defaults to "APEX 4". The flag is true only for
            // "HP Wi-Fi Direct", and only then are the signature and QR code images filled.
            String selectedPrinter = preferences.getString("printing_printer", "APEX 4");
            Boolean b_Apex4 = "HP Wi-Fi Direct".equals(selectedPrinter) ? true : false;

            if (b_Apex4) {
                fillCustomerSignature(template, printParams.get_head());
                if (printParams.get_headFiscalSi() != null && printParams.get_headFiscalSi().get_printCode() != null)
                    fillFiscalQRCode(template, printParams.get_headFiscalSi().get_printCode());
                if (printParams.get_upnQrData() != null)
                    fillUPNQRCode(template, printParams.get_upnQrData());
            }

            // Fill with POS printer cash register
            fillPOSAttributes(template);

            // POS attributes are always filled, but cash register attributes only when the print
            // parameters carry a cash register.
            if (PRINT_PARAMS.get_cashRegister() != null)
                fillCashRegisterAttributes(template);


            if (DOKO != null)
            {
                // The Ekotron step may return a different template object, so the result is
                // assigned back before rendering.
                template = fillWithEkotronSpecifics_v2(template, DOKO, head);

            }


            // The renderer is used during rendering, so it has to be registered before the
            // template is turned into text. It then applies to every String attribute set above.
            template.registerRenderer(String.class, new StringCaseFormatRender());


            if (PRINT_PARAMS.get_printerInfo() != null && PRINT_PARAMS.get_printerInfo().get_printerModel() != null )
            {
                PRINT_PARAMS.get_printerInfo().get_printerModel().equals("iMZ 320");

            }

            // Each toString call renders the template again. The HTML copy is saved before the
            // printer-sequence conversion.
            printerSettingsController.savePrintingDocWithNbspFile(template.toString());

            // Printer settings are read for the configured model, or for "" when none is set, and
            // escape markers are turned into bytes before the conversion uses them.
            objPrinterSettings = printerSettingsController.readPrinterSettings(printerInfo.get_printerModel() != null ? printerInfo.get_printerModel() : "");
            objPrinterSettings = printerSettingsController.replaceEscWithByte(objPrinterSettings);
            // PRINT_PRN_DATA is set before the two files are saved from it. It is overwritten only
            // when a call gets this far.
            PRINT_PRN_DATA = printerSettingsController.replaceWithPrinterSequence(template.toString(), objPrinterSettings);
            printerSettingsController.savePrintingPrnFile(PRINT_PRN_DATA);
            printerSettingsController.savePrintingPrnByteFile(PRINT_PRN_DATA);


            // On Android the default charset is UTF-8, so decoding these UTF-8 bytes gives back
            // the same text.
            byte[] b = template.toString().getBytes("UTF8");
            return new String(b);
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillAttributes");
        }
        return "";
    }

}
