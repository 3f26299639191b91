package si.garleno.printing;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;
import si.garleno.domain.DocumentRange;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Prepares the printable document in HTML format by filling the keys of the
 * HTML template.
 */
public class PreparePrintingHtml {
    /**
     * Shared by every fill method and read at call time, so it must hold the document's data
     * before any of them runs. Filling two documents at once would mix their data.
     */
    public static PrintParams PRINT_PARAMS;

    /**
     * @Brief add point of sale specific data to the template
     * @param template
     */
    private void fillPOSAttributes(StringTemplate template) {
        fillCompanyInfo(template);
        fillPOSInfo(template);
        fillParentPOSInfo(template);
        // This check dereferences PRINT_PARAMS outside any try, so the method requires it to be
        // non-null. The later null checks on PRINT_PARAMS cannot be reached with a null value.
        if (PRINT_PARAMS.get_head() == null || PRINT_PARAMS.get_head().get_head() == null) {
            // An empty string, unlike null, still sets the attribute.
            template.setAttribute("content_head_number", "");
        } else {
            try {
                template.setAttribute("content_head_number", PRINT_PARAMS.get_head().get_head());
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
            }
        }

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

        // The positions are filled between "currency" and "total_currency". Each position appends
        // to the head_position_* attributes, so a second call on the same template would append
        // the same positions again.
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
            if (PRINT_PARAMS != null && PRINT_PARAMS.get_payerInfo() != null && PRINT_PARAMS.get_payerInfo().get_city() != null) {
                template.setAttribute("point_of_sale_city", PRINT_PARAMS.get_payerInfo().get_city());
            } else {
                template.setAttribute("point_of_sale_city", null);
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
        }

        try {
            // Uses the time of printing, not the document's creation time, which goes to
            // point_of_sale_date_time_test below. Locale.US keeps the digits and separators the
            // same on every device locale.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            Date date = Calendar.getInstance().getTime();
            template.setAttribute("point_of_sale_date_time", df.format(date));
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
        }

        try {
            if (PRINT_PARAMS != null && PRINT_PARAMS.get_docInfo() != null && PRINT_PARAMS.get_docInfo().get_userName() != null) {
                template.setAttribute("worker_name", PRINT_PARAMS.get_docInfo().get_userName());
            } else {
                template.setAttribute("worker_name", "");
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillPOSAttributes");
        }

        fillPaymentMethods(template);

        try {
            // The tax labels are fixed strings and do not depend on PRINT_PARAMS. Tax rates taken
            // from the data are filled separately by fillPriceTaxes.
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

        fillPriceTaxes(template);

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

        // The customer block is printed only when the customer has a tax number. A customer with a
        // name but no tax number gets none of these attributes.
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

            // Always true here, because the outer condition already requires a tax number.
            if (PRINT_PARAMS.get_head().get_customer().get_taxNumber() != null) {
                insertValueInTemplate(template, "customer_tax_number", "ID kupca za DDV: " + PRINT_PARAMS.get_head().get_customer().get_taxNumber());
            }
        } else {
            // StringTemplate ignores a null value in setAttribute, so these calls leave the
            // attributes unset and the template sees them as absent.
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
                // get_cashRegister() is dereferenced without a null check. If it is null, this
                // throws into the catch below, and the number stays unset.
                template.setAttribute("cash_register_number",
                        PRINT_PARAMS.get_cashRegister().get_cashRegisterHead() != null
                                ? PRINT_PARAMS.get_cashRegister().get_cashRegisterHead()
                                : ""
                );
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "fillCashRegisterAtt");
            }

            try {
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

            // From here on, a missing cash register skips these attributes instead of failing.
            if (PRINT_PARAMS != null && PRINT_PARAMS.get_cashRegister() != null) {
                insertValueInTemplate(
                        template,
                        "cash_register_date_time_closed",
                        PRINT_PARAMS.get_cashRegister().get_cashRegisterCloseDate(),
                        "dd.MM.yyyy HH:mm"
                );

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

            // Each entry appends one name, one amount and one currency, so the three attributes
            // grow to equal length. The order of the entries is the map's iteration order.
            if (PRINT_PARAMS != null && PRINT_PARAMS.get_cashRegister() != null && PRINT_PARAMS.get_cashRegister().get_paymentTypeBreakdown() != null && !PRINT_PARAMS.get_cashRegister().get_paymentTypeBreakdown().isEmpty()) {
                try {
                    for (Map.Entry<String, BigDecimal> entry : PRINT_PARAMS.get_cashRegister().get_paymentTypeBreakdown().entrySet()) {
                        // A null key skips the entry for all three attributes together, which
                        // keeps them the same length.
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
                    // The try surrounds the whole loop, so a failing range, for example a null
                    // element, stops every later range. The earlier ranges stay filled.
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
            // This stays inside the outer try, so any uncaught failure above also skips the
            // currency.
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
        // The outer try covers a null positions list or a failing iterator. The inner try covers a
        // single position.
        try {
            for (Position position : PRINT_PARAMS.get_positions()) {
                // a failure skips the rest of this position only
                try {
                    // With a null product, no name is appended for this position, but the amount,
                    // discount and other keys still are.
                    if (position.get_product() != null) {
                        template.setAttribute("head_position_product_name",
                                position.get_product().get_name_full() != null
                                        ? position.get_product().get_name_full()
                                        : ""
                        );
                    }

                    // Calling setAttribute again with the same key builds a multi-valued attribute
                    // in call order. Values at the same index across head_position_* keys belong
                    // to the same position only while each key receives exactly one value per
                    // position.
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

                    // A missing discount prints as "0.00", while other missing values print as
                    // empty strings.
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
            // Nothing is set unless the head has an amount paid. The returned amount is then added
            // only when it is non-null.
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

                    // Always true here, because the enclosing condition already requires a
                    // non-null amount paid.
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
                    // A null value leaves the attribute unset, so the template sees no payment
                    // method.
                    template.setAttribute("head_payment_method_name", null);
                }

                // The returned currency and amount are appended together, so both are present or
                // both are absent.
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
            // get_head() is not null-checked. If it is null, this throws, the exception is logged,
            // and all price_head_* attributes stay unset.
            if (PRINT_PARAMS != null && PRINT_PARAMS.get_head().getPriceSumValues() != null && PRINT_PARAMS.get_head().getPriceSumValues().get_taxBaseValues() != null
                    && PRINT_PARAMS.get_head().getPriceSumValues().get_taxValues() != null && PRINT_PARAMS.get_head().getPriceSumValues().get_taxBrutValues() != null) {

                // get the bases for taxes
                for (Map.Entry<BigDecimal, BigDecimal> entry : PRINT_PARAMS.get_head().getPriceSumValues().get_taxBaseValues().entrySet()) {
                    // prevent nullpointerexception
                    if (entry != null && entry.getKey() != null) {
                        // The tax rate is printed with BigDecimal.toString, which keeps the scale.
                        // For example, a key of 22.00 prints as "22.00" and a key of 9.5 prints as
                        // "9.5".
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
                        // This list is built from a separate map. Its values line up with
                        // price_head_tax by index only when the tax map yields the same keys in
                        // the same order as the base map.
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
                        // The same alignment rule applies to the gross map: the same keys in the
                        // same iteration order as the base map.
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

}
