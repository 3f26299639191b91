package si.garleno.printing;
import java.math.BigDecimal;

import org.antlr.stringtemplate.StringTemplate;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.supportclasses.CommonFunctions;

public class PreparePrintingHtml {

    /**
     * This is shared by all callers and read by appendHtmlBreak. It must be set before that method
     * runs, or the method does nothing.
     */
    public static PrintParams PRINT_PARAMS;

    /**
     * These labels are placed before the stock serial in the Serial attribute.
     */
    private static String sarza = "Šarža: ";
    private static String serijska = "Serijska: ";

    /**
     * Writes one position's fields into the template under the given prefix. p and its product
     * must not be null, because the product getters are called without a check. Each prefix should
     * be used once per template: in StringTemplate, setting the same attribute name again turns it
     * into a list.
     */
    private static void fillPositionInfoAttributeWithPrefix(StringTemplate templateCB,
                                                            Position p, Lot lot, Serial serial, String attributePrefix,
                                                            int positionCounter) {
        // For example, attributePrefix "2" gives "iProduct2NameFull" and "iPosition2Amount".
        // Product fields use the iProduct prefix and position fields use iPosition.
        String productAttributePreix = "iProduct" + attributePrefix;
        String positionAttributePreix = "iPosition" + attributePrefix;
        Product product = p.get_product();

        insertValueInTemplate(templateCB, positionAttributePreix, p.get_position());
        insertValueInTemplate(templateCB, productAttributePreix + "NameFull", product.get_name_full());
        insertValueInTemplate(templateCB, productAttributePreix + "Code", product.get_code());
        insertValueInTemplate(templateCB, productAttributePreix + "EanCode", product.get_defaultBarcode());
        insertValueInTemplate(templateCB, positionAttributePreix + "Amount", p.get_amount1());
        insertValueInTemplate(templateCB, productAttributePreix + "Unit", product.get_unitTitle());
        // UnitAmount is always set to an empty string.
        insertValueInTemplate(templateCB, positionAttributePreix + "UnitAmount", "");
        insertValueInTemplate(templateCB, positionAttributePreix + "Price1", p.get_price1());

        // The unit price and the totals are set only when calculated values exist. Otherwise these
        // attributes stay unset in the template.
        if (p.getPriceCalculatedValues() != null) {
            insertValueInTemplate(templateCB, positionAttributePreix + "UnitPrice", p.getPriceCalculatedValues().get_unitPrice());
        }

        // Each attribute is set in its own try block. A failure is logged and skipped, so one bad
        // field does not stop the rest of the position from being filled.
        try {
            // A missing discount falls back to the decimal zero value, not "". This lets templates
            // always show a number for discounts 1 to 5.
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
            // A missing tax prints as "", unlike the discounts, which fall back to zero.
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
                // taxSum only decides whether the value is printed. The printed figure is the
                // position's print tax amount, and both must be non-null.
                templateCB.setAttribute(positionAttributePreix + "TotalVAT", ((p.getPriceCalculatedValues().get_taxSum() != null) && (p.get_printAmountTax() != null) ? p.get_printAmountTax().toString() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }

            try {
                // This carries the same value as TotalTaxBase, under a second attribute name.
                templateCB.setAttribute(positionAttributePreix + "TotalWithoutVAT", (p.getPriceCalculatedValues().get_totalTaxBase() != null ?
                        p.getPriceCalculatedValues().get_totalTaxBase().toString() :
                        ""));

            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
        }

        // The due date is formatted day.month.year, for example "05.03.2024". It is set only when
        // a lot is given.
        if (lot != null)
            insertValueInTemplate(templateCB, positionAttributePreix + "LotDueDate", lot.get_dueDate(), "dd.MM.yyyy");

        if (p.get_stock() != null) {
            // The stock object date is formatted the same way, and only when the position has
            // stock.
            insertValueInTemplate(templateCB, positionAttributePreix + "StockObjectDateTime", p.get_stock().get_objectDateTime(), "dd.MM.yyyy");
        }

        try {
            // Null or whitespace-only notes become "". Other notes are printed as stored, without
            // trimming.
            templateCB.setAttribute(positionAttributePreix + "Notes", (p.get_notes() != null && !p.get_notes().trim().equalsIgnoreCase("") ? p.get_notes() : ""));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes");
        }

        try {
            // The line break is added only when there is a note, so an empty note leaves no blank
            // line.
            templateCB.setAttribute(positionAttributePreix + "NotesWithNewLine", (p.get_notes() != null && !p.get_notes().trim().equalsIgnoreCase("") ? "<br />" + p.get_notes() : ""));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillAttributes");
        }

    // Serials/batches

        try {
            // The serial label depends on addParam1: "S" uses the "Serijska: " label and "K" uses
            // "Šarža: ". Any other value prints nothing, even if the stock has a serial. With no
            // addParam1, a stock serial gets the "Šarža: " label.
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
                // This is the raw serial without any label. It is set only when the position has
                // stock.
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

            BigDecimal adrAmountSingleDocument = null;
            try {
                if (p.get_amount1() != null && p.get_product() != null && p.get_product().get_adrCategoryAmountFactor() != null) {
                    // The ADR amount is the position amount times the product's ADR factor. For
                    // example, 4.00 × 3 gives "12.00", since BigDecimal adds the scales of both
                    // factors.
                    adrAmountSingleDocument = p.get_amount1().multiply(p.get_product().get_adrCategoryAmountFactor());
                }
                templateCB.setAttribute(positionAttributePreix + "AdrAmountSingleDocument", (adrAmountSingleDocument != null ? adrAmountSingleDocument.toString() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }

            try {
                if (p.get_amount2() != null && p.get_product() != null && p.get_product().get_adrCategoryAmountFactor() != null) {
                    adrAmountSingleDocument = p.get_amount2().multiply(p.get_product().get_adrCategoryAmountFactor());
                }
                templateCB.setAttribute(positionAttributePreix + "AdrAmountUnclosedDocuments", (adrAmountSingleDocument != null ? adrAmountSingleDocument.toString() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }

            try {
                templateCB.setAttribute(positionAttributePreix + "AdrSum", (p.get_adr().get_sum() != null ? p.get_adr().get_sum().toString() : ""));
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillAttributes");
            }
        }

    // Custom fields

        if (p.get_product() != null) {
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

        // These lines are outside any try block, so an error here reaches the caller. A counter of
        // 3 gives "3" and "3.".
        templateCB.setAttribute(positionAttributePreix + "Counter", String.valueOf(positionCounter));
        templateCB.setAttribute(positionAttributePreix + "CounterWithDot", String.valueOf(positionCounter) + ".");
    }

    /**
     * Fills the customer attributes with HTML line breaks when the document's customer has a tax number.
     */
    private void appendHtmlBreak(StringTemplate templateCB) {
        // Breaks are written only when the head, the customer and the tax number are all present.
        // If any of them is null, the customer attributes are left untouched.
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
                // The tax number line gets two breaks, while the other customer lines get one.
                templateCB.setAttribute("customer_tax_number", "<br /><br />");
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "appendHtmlBreak");
            }
        }
    }
}
