package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.pricelist.PriceSettings;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Reads pricing from the local SQLite database opened through DatabaseHelper with the held
 * context.
 */
public class DbComm {
    Context context;

    /**
     * Looks up the contract price for customer, firm and product valid at the requested time and,
     * when the settings allow, merges the customer rabate into discount1. Any exception is logged
     * and the transfer is returned as filled so far, never null. With no matching row it comes
     * back as newly constructed.
     */
    private PriceListTransfer getMobosPogodbeniCenik_v2(PriceListIncomeParams priceListIncomeParams, String typeOfDocument, String thisIsLabDoc, PriceSettings priceSettings, BigDecimal customerDiscount) {
        Cursor cursor = null;
        SQLiteDatabase db;
        PriceListTransfer list = new PriceListTransfer();
        boolean priceListFound = false;
        // Only rows with acInvoInOut 'P' are read by this method.
        char acInvoInOut = 'P';
        try {
            db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                // Prepare for query
                String selectQuery = "SELECT anPrice, anRebate, anRebate2, anRebate3, ignoreCustomerDiscount FROM DL_SetSubjPriceItem sspi WHERE" +
                        " sspi.acSubject = @Customer AND sspi.Firm = @Firm AND sspi.acInvoInOut = @acInvoInOut AND sspi.acIdent = @ProductCode " +
                        " AND @SelectedDate > sspi.adDateStart AND (@SelectedDate1 < sspi.adDateEnd OR sspi.adDateEnd IS NULL)";
                // SQLite numbers @name parameters by first appearance and binds args by position,
                // so the insertion order of this LinkedHashMap must follow the order the names
                // occur in the query. The date is put in twice under two names because a repeated
                // name would share one slot.
                LinkedHashMap<String, String> selectArgs = new LinkedHashMap<>();
                selectArgs.put("@Customer", priceListIncomeParams.get_customerCode());
                selectArgs.put("@Firm", String.valueOf(priceListIncomeParams.get_customerFirm()));
                selectArgs.put("@acInvoInOut", String.valueOf(acInvoInOut));
                selectArgs.put("@ProductCode", priceListIncomeParams.get_productCode());
                // Zero-padded fields, a 24-hour clock and Locale.US digits make the text order of
                // these strings equal to their time order.
                selectArgs.put("@SelectedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(priceListIncomeParams.get_dateTime()));
                selectArgs.put("@SelectedDate1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(priceListIncomeParams.get_dateTime()));
                String[] args = new String[selectArgs.values().size()];
                args = selectArgs.values().toArray(args);
                // Execute and retrieve results
                cursor = db.rawQuery(selectQuery, args);
                // Every matching row overwrites all fields, so with several rows the last one
                // returned wins. Discounts are re-read for each row, so the customer rabate is
                // merged only once into the kept row.
                while (cursor.moveToNext()) {
                    list.set_discount1(cursor.isNull(cursor.getColumnIndex("anRebate")) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate"))));
                    list.set_discount2(cursor.isNull(cursor.getColumnIndex("anRebate2")) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate2"))));
                    list.set_discount3(cursor.isNull(cursor.getColumnIndex("anRebate3")) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate3"))));
                    list.set_price(cursor.isNull(cursor.getColumnIndex("anPrice")) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anPrice"))));
                    // Only the value 1 turns ignoreCustomerDiscount on; NULL or any other number
                    // lets the customer discount be merged.
                    list.set_ignoreCustomerDiscount(cursor.isNull(cursor.getColumnIndex("ignoreCustomerDiscount")) ? false : cursor.getInt(cursor.getColumnIndex("ignoreCustomerDiscount")) == 1);
                    priceListFound = true;
                    // Apply pantheonRebate if it is needed
                    if (priceSettings.is_contractRabateAdd() && !list.get_ignoreCustomerDiscount()) {
                        // The comparison is exact and case-sensitive; every other value, "add"
                        // included, uses the multiplied formula.
                        if (priceSettings.get_rabateCalcType().equals("ADD")) {
                            list.set_discount1(getCalcTypeAddDiscount(list.get_discount1(), customerDiscount));
                        } else {
                            list.set_discount1(getPantheonMultipliedDiscount(list.get_discount1(), customerDiscount, priceSettings.get_useContractZeroRabate()));
                        }
                    }
                }
                if (priceListFound) {
                    return list;
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getPanthPogodCenik");
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /*********************** Logika za panthenon rabat poračune ***********************/
    /*
        Pri AddDiscount se rabat iz pogodbenega cenika in rabat stranke seštejeta.
        Pri MultipliedDiscount se rabata zmnožita; če je useZeroDiscount true in je rabat iz pogodbenega cenika 0, se rabat stranke ne upošteva.
    */
    private BigDecimal getCalcTypeAddDiscount(BigDecimal panthContractRabate, BigDecimal customerRabate) {
        // A null on either side counts as 0. Example: contract 10 and customer 5 give 15.
        if (panthContractRabate == null) {
            panthContractRabate = BigDecimal.ZERO;
        }
        if (customerRabate == null) {
            customerRabate = BigDecimal.ZERO;
        }
        return panthContractRabate.add(customerRabate);
    }

    /**
     * Treats the two percentages as successive reductions: 100 × (1 − (1 − c/100)(1 − p/100)).
     * Example: contract 10 and customer 5 give 1 − 0.9 × 0.95 = 0.145, returned as 14.5, with
     * trailing zeros depending on operand scales. Nulls count as 0.
     */
    private BigDecimal getPantheonMultipliedDiscount(BigDecimal panthContractRabate, BigDecimal customerRabate, boolean useZeroDiscount) {
        if (panthContractRabate == null) {
            panthContractRabate = BigDecimal.ZERO;
        }

        if (customerRabate == null) {
            customerRabate = BigDecimal.ZERO;
        }

        // With useZeroDiscount a contract rabate of 0 means the customer rabate is not applied. Otherwise the rabates are multiplied (not added)
        if (useZeroDiscount && BigDecimal.ZERO.equals(panthContractRabate)) {
            return panthContractRabate;
        } else {
            // Dividing by 100 always terminates, so divide without a MathContext cannot throw
            // here.
            BigDecimal contractRabate = BigDecimal.ONE.subtract(panthContractRabate.divide(BigDecimal.valueOf(100)));
            BigDecimal partnerRabate = BigDecimal.ONE.subtract(customerRabate.divide(BigDecimal.valueOf(100)));
            BigDecimal disc = contractRabate.multiply(partnerRabate);
            disc = BigDecimal.ONE.subtract(disc);
            disc = disc.multiply(BigDecimal.valueOf(100));
            return disc;
        }
    }

    /**
     * Reads Price1 and the product's Discount from the first matching Products row only. No
     * customer, contract or date is considered. A missing row or a NULL column leaves that field
     * as the new transfer holds it.
     */
    public PriceListTransfer getSimplePriceList(PriceListIncomeParams priceListIncomeParams) {
        PriceListTransfer list = new PriceListTransfer();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        if (db != null) {
            // Prepare for query
            String selectQuery = "SELECT Price1, Discount FROM Products WHERE Code = ? AND Firm = ? AND Type = ?";
            // The keys only label the values; the ? placeholders bind by insertion order: code,
            // firm, type.
            LinkedHashMap<String, String> selectArgs = new LinkedHashMap<>();
            selectArgs.put("@Code", priceListIncomeParams.get_productCode());
            selectArgs.put("@Firm", String.valueOf(priceListIncomeParams.get_productFirm()));
            selectArgs.put("@Type", String.valueOf(priceListIncomeParams.get_productType()));
            String[] args = new String[selectArgs.values().size()];
            args = selectArgs.values().toArray(args);
            // Execute and retrieve results
            Cursor cursor = db.rawQuery(selectQuery, args);
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(cursor.getColumnIndex("Price1"))) {
                    list.set_price(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1"))));
                }
                if (!cursor.isNull(cursor.getColumnIndex("Discount"))) {
                    list.set_discount1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount"))));
                }
            }
            closeCursor(cursor);
        }
        return list;
    }

    /*********************
     * SAOP price list for the customer and product.
     *
     * @param priceListIncomeParams - default price list params
     * @return price list
     *********/
    @Deprecated
    public PriceListTransfer getSaopPriceList(PriceListIncomeParams priceListIncomeParams) {
        // Builds the SAOP price. It resolves the customer's settings, optionally through the payer
        // linked by LinkToUpper, picks the product's base price, then asks getSaopPogodbeniCenik
        // for the sales or purchase contract price and fills gaps with the base price, customer
        // discount and zeros. Exceptions are not caught here; the finally only closes the last
        // cursor.
        Cursor cursor = null;
        SQLiteDatabase db;
        PriceListTransfer priceList = new PriceListTransfer();
        PriceSettings pantheonPriceSettings = getPantheonPriceSettings();

        Integer defaultPriceListNum = null;
        String defaultDiscAbbr = null;
        String customerDiscAbbr = null;
        String defaultPriceListAbbr = null;
        String defaultOnSalePriceListAbbr = null;
        String defaultSupplierPriceListAbbr = null;

        BigDecimal mobosPriceProduct = null;
        // Starts at zero so discount1 falls back to 0 when no customer row is found.
        BigDecimal mobosDiscCustomer = BigDecimal.ZERO;

        try {
            db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                // Prepare for query
                String selectQuery = "SELECT IValue FROM Variable  WHERE Firm = ? AND Type = ? AND Name = ? ";
                LinkedHashMap<String, String> selectArgs = new LinkedHashMap<>();
                selectArgs.put("@Firm", String.valueOf(-1));
                selectArgs.put("@Type", String.valueOf(201));
                selectArgs.put("@Name", "CustomersPayersPriceList");
                String[] args = new String[selectArgs.values().size()];
                args = selectArgs.values().toArray(args);
                // Execute and retrieve results
                closeCursor(cursor);
                cursor = db.rawQuery(selectQuery, args);

                // A missing row or NULL value selects mode 1, the payer lookup.
                int customersPayersPriceList = 1;

                if (cursor.moveToFirst()) {
                    customersPayersPriceList = cursor.isNull(cursor.getColumnIndex("IValue")) ? 1 : cursor.getInt(cursor.getColumnIndex("IValue"));
                }

                selectArgs = new LinkedHashMap<>();
                selectArgs.put("@Code", priceListIncomeParams.get_customerCode());
                selectArgs.put("@cFirm", String.valueOf(priceListIncomeParams.get_customerFirm()));
                selectArgs.put("@cType", String.valueOf(priceListIncomeParams.get_customerType()));

                selectQuery = "SELECT Code, PriceList, Discount, SaopDiscountGroup, SaopPriceList, SaopOnSalePriceList, SaopSupplierPriceList FROM Customer  WHERE Code IN " +
                        "(SELECT CASE WHEN LinkToUpper IS NULL THEN Code ELSE LinkToUpper END " +
                        "FROM Customer WHERE Code = ? AND Firm = ? AND Type = ?) " +
                        " AND Firm = ? AND Type = ?";

                // Every mode except 2 looks up the customer's LinkToUpper code, or its own code
                // when unlinked, and needs firm and type twice, five args in all. Mode 2 reads the
                // customer row itself with three args.
                if (customersPayersPriceList == 1) {
                    selectArgs.put("@Firm", String.valueOf(priceListIncomeParams.get_customerFirm()));
                    selectArgs.put("@Type", String.valueOf(priceListIncomeParams.get_customerType()));
                } else if (customersPayersPriceList == 2) {
                    selectQuery = "SELECT Code, PriceList, Discount, SaopDiscountGroup, SaopPriceList, SaopOnSalePriceList, SaopSupplierPriceList FROM Customer  WHERE Code = ? AND Firm = ? AND Type = ? ";
                } else {
                    selectArgs.put("@Firm", String.valueOf(priceListIncomeParams.get_customerFirm()));
                    selectArgs.put("@Type", String.valueOf(priceListIncomeParams.get_customerType()));
                }

                args = new String[selectArgs.values().size()];
                args = selectArgs.values().toArray(args);
                // Execute and retrieve results
                closeCursor(cursor);
                cursor = db.rawQuery(selectQuery, args);
                if (cursor.moveToFirst()) {
                    // The caller's params object is switched to the resolved payer code, so
                    // getSaopPogodbeniCenik and the caller both see the payer from here on.
                    if (!priceListIncomeParams.get_customerCode().equals(cursor.getString(cursor.getColumnIndex("Code")))) {
                        priceListIncomeParams.set_customerCode(cursor.getString(cursor.getColumnIndex("Code")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("PriceList"))) {
                        defaultPriceListNum = cursor.getInt(cursor.getColumnIndex("PriceList"));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("Discount"))) {
                        mobosDiscCustomer = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("SaopDiscountGroup"))) {
                        customerDiscAbbr = cursor.getString(cursor.getColumnIndex("SaopDiscountGroup"));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("SaopPriceList"))) {
                        defaultPriceListAbbr = cursor.getString(cursor.getColumnIndex("SaopPriceList"));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("SaopOnSalePriceList"))) {
                        defaultOnSalePriceListAbbr = cursor.getString(cursor.getColumnIndex("SaopOnSalePriceList"));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("SaopSupplierPriceList"))) {
                        defaultSupplierPriceListAbbr = cursor.getString(cursor.getColumnIndex("SaopSupplierPriceList"));
                    }
                }

                // Select product prices and product discount group
                selectQuery = "SELECT Price1, Price2, Price3, SaopDiscountGroup FROM Products" +
                        " WHERE Code = ? AND Firm = ? AND Type = ? ";
                selectArgs = new LinkedHashMap<>();
                selectArgs.put("@ProductCode", priceListIncomeParams.get_productCode());
                selectArgs.put("@ProductFirm", String.valueOf(priceListIncomeParams.get_productFirm()));
                selectArgs.put("@ProductType", String.valueOf(priceListIncomeParams.get_productType()));
                args = new String[selectArgs.values().size()];
                args = selectArgs.values().toArray(args);
                // Execute and retrieve results
                closeCursor(cursor);
                cursor = db.rawQuery(selectQuery, args);
                if (cursor.moveToFirst()) {
                    do {
                        // The customer's PriceList picks Price1, Price2 or Price3. No value means
                        // 1, and any other number falls back to Price1. A NULL price column keeps
                        // the previous base price, and with several product rows the last one
                        // wins.
                        defaultPriceListNum = defaultPriceListNum == null ? 1 : defaultPriceListNum;
                        switch (defaultPriceListNum) {
                            case 1:
                                if (!cursor.isNull(cursor.getColumnIndex("Price1"))) {
                                    mobosPriceProduct = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")));
                                }
                                break;
                            case 2:
                                if (!cursor.isNull(cursor.getColumnIndex("Price2"))) {
                                    mobosPriceProduct = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2")));
                                }
                                break;
                            case 3:
                                if (!cursor.isNull(cursor.getColumnIndex("Price3"))) {
                                    mobosPriceProduct = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price3")));
                                }
                                break;
                            default:
                                if (!cursor.isNull(cursor.getColumnIndex("Price1"))) {
                                    mobosPriceProduct = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")));
                                }
                        }
                        // The product discount group is taken even when NULL, overwriting values
                        // from earlier rows.
                        defaultDiscAbbr = cursor.getString(cursor.getColumnIndex("SaopDiscountGroup"));
                    } while (cursor.moveToNext());
                }

                // Document setting decides between sales and purchase price list; by default it follows the document type
                String selectedPriceList = "Sales";
                // Without docInfo the sales list is kept. Only the exact text "Purchase" selects
                // the purchase branch; any other setting value goes to sales.
                if (priceListIncomeParams.get_docInfo() != null) {
                    selectedPriceList = getDocSetting(15167, priceListIncomeParams.get_docInfo()).getCValue();
                    if (selectedPriceList == null || selectedPriceList.isEmpty()) {
                        // An empty setting falls back to the document type, where only 10001 and
                        // 10011 count as purchase.
                        selectedPriceList = (priceListIncomeParams.get_docInfo().get_docType() == 10001 || priceListIncomeParams.get_docInfo().get_docType() == 10011) ? "Purchase" : "Sales";
                    }
                }
                if (selectedPriceList.equals("Purchase")) { // IN
                    selectArgs = new LinkedHashMap<>();
                    String defaultPantheonSupplierPriceList = null;
                    selectQuery = "SELECT CValue FROM Variable  WHERE Firm = ? AND Type = ? AND Name = ? ";
                    // Unlike the CustomersPayersPriceList lookup with firm -1, the default ERP
                    // list is read for the customer's firm. A missing row or NULL leaves it null.
                    selectArgs.put("@Firm", String.valueOf(priceListIncomeParams.get_customerFirm()));
                    selectArgs.put("@Type", String.valueOf(201));
                    selectArgs.put("@Name", "CONNSETT_ERPAPIDEFAULTSUPPLIERPRICELIST");
                    args = new String[selectArgs.values().size()];
                    args = selectArgs.values().toArray(args);
                    // Execute and retrieve results
                    closeCursor(cursor);
                    cursor = db.rawQuery(selectQuery, args);
                    if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("CValue"))) {
                        defaultPantheonSupplierPriceList = cursor.getString(cursor.getColumnIndex("CValue"));
                    }
                    // The purchase side passes the supplier price list and no on-sale list.
                    priceList = getSaopPogodbeniCenik(priceListIncomeParams, pantheonPriceSettings, mobosDiscCustomer,
                            defaultDiscAbbr, customerDiscAbbr, defaultSupplierPriceListAbbr, null, defaultPantheonSupplierPriceList);
                } else { // OUT
                    selectArgs = new LinkedHashMap<>();
                    String defaultPantheonPriceList = null;
                    selectQuery = "SELECT CValue FROM Variable  WHERE Firm = ? AND Type = ? AND Name = ? ";
                    selectArgs.put("@Firm", String.valueOf(priceListIncomeParams.get_customerFirm()));
                    selectArgs.put("@Type", String.valueOf(201));
                    selectArgs.put("@Name", "CONNSETT_ERPAPIDEFAULTPRICELIST");
                    args = new String[selectArgs.values().size()];
                    args = selectArgs.values().toArray(args);
                    // Execute and retrieve results
                    closeCursor(cursor);
                    cursor = db.rawQuery(selectQuery, args);
                    if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("CValue"))) {
                        defaultPantheonPriceList = cursor.getString(cursor.getColumnIndex("CValue"));
                    }
                    priceList = getSaopPogodbeniCenik(priceListIncomeParams, pantheonPriceSettings, mobosDiscCustomer,
                            defaultDiscAbbr, customerDiscAbbr, defaultPriceListAbbr, defaultOnSalePriceListAbbr, defaultPantheonPriceList);
                }
            }
            // A contract price that is null or zero is replaced by the product base price chosen
            // above, when there is one.
            if (priceList.get_price() == null || priceList.get_price().equals(BigDecimal.ZERO)) {
                if (mobosPriceProduct != null) {
                    priceList.set_price(mobosPriceProduct);
                }
            }
            if (priceList.get_price() == null) {
                priceList.set_price(BigDecimal.ZERO);
            }
            // An unset discount1 falls back to the customer's own Discount. Price and the other
            // discounts default to zero, so the caller receives no null amounts.
            if (priceList.get_discount1() == null) {
                priceList.set_discount1(mobosDiscCustomer);
            }
            if (priceList.get_discount1() == null) {
                priceList.set_discount1(BigDecimal.ZERO);
            }
            if (priceList.get_discount2() == null) {
                priceList.set_discount2(BigDecimal.ZERO);
            }
            if (priceList.get_discount3() == null) {
                priceList.set_discount3(BigDecimal.ZERO);
            }
            if (priceList.get_discount4() == null) {
                priceList.set_discount4(BigDecimal.ZERO);
            }
            if (priceList.get_discount5() == null) {
                priceList.set_discount5(BigDecimal.ZERO);
            }
        } finally {
            closeCursor(cursor);
        }
        return priceList;
    }
}
