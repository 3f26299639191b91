package si.garleno.database;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.pricelist.PriceSettings;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Price lookups run against the database from DatabaseHelper.getInstance(context). Each lookup
 * opens its own cursors and closes them before returning.
 */
public class DbComm {
    Context context;

	/*
    *********************
    products and price lists section
    *********************
    */

    /**
     * @param income Parameter input class
     * @return PriceListTransfer class containing the transfered values from the query
     */
    public PriceListTransfer getMobosPriceList(PriceListIncomeParams income) {
        //default price list (price1,price2,price3...) is used to check which column and type of value is returned
        PriceListTransfer res = new PriceListTransfer();
        // Resolution order is contract price, then the product's list column chosen by the
        // customer's PriceList, then zero. Discount1 falls back to the customer's Discount only
        // when the contract lookup leaves it null. Database exceptions propagate to the caller,
        // but the last cursor is still closed.
        Integer pl = null;
        BigDecimal cPrice = null;
        BigDecimal cenaDr = BigDecimal.ZERO;
        String categ1 = "";
        String categ2 = "";
        Cursor cursor = null;
        PriceSettings pantheonPriceSettings = getPantheonPriceSettings();

        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                String query;
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

                query = "SELECT IValue FROM Variable " +
                        " WHERE Firm = ? AND Type = ? AND Name = ? ";
                parameters.put("@Firm", String.valueOf(-1));
                parameters.put("@Type", String.valueOf(201));
                parameters.put("@Name", "CustomersPayersPriceList");
                String[] parameterString = parameters.values().toArray(new String[parameters.values().size()]);
                // rawQuery binds arguments by position, so the map keys are labels only. Insertion
                // order must match the order of the ? marks.
                cursor = db.rawQuery(query, parameterString);

                //1 (default) reads the price list of the payer (LinkToUpper), 2 the customer's own
                int variable = 1;
                if (cursor.moveToFirst()) {
                    // A missing row or a NULL IValue both leave the default of 1.
                    variable = (cursor.isNull(cursor.getColumnIndex("IValue"))) ? 1 : cursor.getInt(cursor.getColumnIndex("IValue"));
                }
                parameters = new LinkedHashMap<>();
                parameters.put("@Code", income.get_customerCode());
                parameters.put("@cFirm", String.valueOf(income.get_customerFirm()));
                parameters.put("@cType", String.valueOf(income.get_customerType()));

                // This query has five ? marks: code, firm and type for the inner select, then firm
                // and type for the outer one. If LinkToUpper is set, the row returned is the
                // payer's, not the customer's.
                query = "SELECT c.Code, PriceList, Discount " +
                        "FROM Customer c " +
                        " WHERE c.Code IN " +
                        " (SELECT CASE WHEN LinkToUpper IS NULL THEN Code ELSE LinkToUpper END " +
                        "  FROM Customer " +
                        "WHERE code = ? AND Firm = ? AND Type = ?) " +
                        " AND Firm = ? AND Type = ?";

                // Any value other than 2 binds the same five arguments as 1. Only 2 switches to
                // the three-argument query on the customer's own row.
                if (variable == 1) {
                    parameters.put("@Firm", String.valueOf(income.get_customerFirm()));
                    parameters.put("@Type", String.valueOf(income.get_customerType()));
                } else if (variable == 2) {
                    query = "SELECT Code, PriceList, Discount FROM Customer " +
                            " WHERE code = ? AND Firm = ? AND Type = ? ";
                } else {
                    parameters.put("@Firm", String.valueOf(income.get_customerFirm()));
                    parameters.put("@Type", String.valueOf(income.get_customerType()));
                }

                parameterString = parameters.values().toArray(new String[parameters.values().size()]);

                // Close the previous cursor before reassigning it. The finally block only closes
                // the last one.
                closeCursor(cursor);
                cursor = db.rawQuery(query, parameterString);
                if (cursor.moveToFirst()) {
                    // The caller's income object is changed here. From now on the contract lookup
                    // and the caller see the payer's code, not the customer code that was passed
                    // in.
                    if (!income.get_customerCode().equals(cursor.getString(cursor.getColumnIndex("Code")))) {
                        income.set_customerCode(cursor.getString(cursor.getColumnIndex("Code")));
                    }

                    // A NULL PriceList stays null here and becomes 1 in the product loop. Values
                    // outside 1..3 also read Price1.
                    pl = (cursor.isNull(cursor.getColumnIndex("PriceList")) ? null : cursor.getInt(cursor.getColumnIndex("PriceList")));

                    cenaDr = (cursor.isNull(cursor.getColumnIndex("Discount"))) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount")));
                }


                //default price
                query = "SELECT Price1, Price2, Price3, Categ1, Categ2 " +
                        "FROM Products WHERE Code = ? AND Firm = ? AND Type = ? ";

                parameters = new LinkedHashMap<>();
                parameters.put("@ProductCode", income.get_productCode());
                parameters.put("@ProductFirm", String.valueOf(income.get_productFirm()));
                parameters.put("@ProductType", String.valueOf(income.get_productType()));
                parameterString = parameters.values().toArray(new String[parameters.values().size()]);
                closeCursor(cursor);
                cursor = db.rawQuery(query, parameterString);
                // If several product rows match, the categories of the last row win. A NULL price
                // column in a later row keeps the price read from an earlier row.
                if (cursor.moveToFirst()) {
                    do {
                        pl = (pl == null ? 1 : pl);

                        //right pl is used to get price
                        switch (pl) {
                            case 1:
                                if (!cursor.isNull(cursor.getColumnIndex("Price1"))) {
                                    cPrice = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")));
                                }
                                break;
                            case 2:
                                if (!cursor.isNull(cursor.getColumnIndex("Price2"))) {
                                    cPrice = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2")));
                                }
                                break;
                            case 3:
                                if (!cursor.isNull(cursor.getColumnIndex("Price3"))) {
                                    cPrice = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price3")));
                                }
                                break;
                            default:
                                if (!cursor.isNull(cursor.getColumnIndex("Price1"))) {
                                    cPrice = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")));
                                }
                                break;
                        }
                        categ1 = cursor.getString(cursor.getColumnIndex("Categ1"));
                        categ2 = cursor.getString(cursor.getColumnIndex("Categ2"));

                    } while (cursor.moveToNext());
                }
                //get customer contract pricelist
                res = getMobosPogodbeniCenik(income, categ1, categ2, pantheonPriceSettings, cenaDr);
            }

            // A contract price of zero counts as "no contract price", so the list price is used
            // instead.
            if (res.get_price() == null || res.get_price().equals(BigDecimal.ZERO)) {
                if (cPrice != null)
                    res.set_price(cPrice);
            }

            if (res.get_price() == null) {
                res.set_price(BigDecimal.ZERO);
            }

            //if contract pricelist didn't set the discount, you can get the discount the the regular discount set by customer
            if (res.get_discount1() == null) {
                // The contract lookup sets discount1 on every row it reads. So the customer's own
                // Discount applies only when no contract row matched or that lookup failed.
                res.set_discount1(cenaDr);
            }

            if (res.get_discount1() == null) {
                res.set_discount1(BigDecimal.ZERO);
            }
            if (res.get_discount2() == null) {
                res.set_discount2(BigDecimal.ZERO);
            }
            if (res.get_discount3() == null) {
                res.set_discount3(BigDecimal.ZERO);
            }
        } finally {
            closeCursor(cursor);
        }
        return res;
    }


    /**
     * @param income Parameter input class
     * @return PriceListTransfer class containing the transfered values from the query
     */
    public PriceListTransfer getMobosPriceList_v2(PriceListIncomeParams income) {
        //default price list (price1,price2,price3...) is used to check which column and type of value is returned
        PriceListTransfer res = new PriceListTransfer();
        // Same flow as getMobosPriceList, plus two changes. The customer's Addition is applied as
        // a percentage markup on the list price. The contract result can suppress the customer
        // discount.
        Integer pl = null;
        BigDecimal cPrice = null;
        BigDecimal cenaDr = BigDecimal.ZERO;
        BigDecimal addition = BigDecimal.ZERO;
        String categ1 = "";
        String categ2 = "";
        Cursor cursor = null;
        PriceSettings pantheonPriceSettings = getPantheonPriceSettings();

        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                String query;
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

                query = "SELECT IValue FROM Variable " +
                        " WHERE Firm = ? AND Type = ? AND Name = ? ";
                parameters.put("@Firm", String.valueOf(-1));
                parameters.put("@Type", String.valueOf(201));
                parameters.put("@Name", "CustomersPayersPriceList");
                String[] parameterString = parameters.values().toArray(new String[parameters.values().size()]);
                cursor = db.rawQuery(query, parameterString);

                //1 (default) reads the price list of the payer (LinkToUpper), 2 the customer's own
                int variable = 1;
                if (cursor.moveToFirst()) {
                    variable = (cursor.isNull(cursor.getColumnIndex("IValue"))) ? 1 : cursor.getInt(cursor.getColumnIndex("IValue"));
                }
                parameters = new LinkedHashMap<>();
                parameters.put("@Code", income.get_customerCode());
                parameters.put("@cFirm", String.valueOf(income.get_customerFirm()));
                parameters.put("@cType", String.valueOf(income.get_customerType()));

                query = "SELECT c.Code, PriceList, Discount, Addition " +
                        "FROM Customer c " +
                        " WHERE c.Code IN " +
                        " (SELECT CASE WHEN LinkToUpper IS NULL THEN Code ELSE LinkToUpper END " +
                        "  FROM Customer " +
                        "WHERE code = ? AND Firm = ? AND Type = ?) " +
                        " AND Firm = ? AND Type = ?";

                if (variable == 1) {
                    parameters.put("@Firm", String.valueOf(income.get_customerFirm()));
                    parameters.put("@Type", String.valueOf(income.get_customerType()));
                } else if (variable == 2) {
                    query = "SELECT Code, PriceList, Discount, Addition FROM Customer " +
                            " WHERE code = ? AND Firm = ? AND Type = ? ";
                } else {
                    parameters.put("@Firm", String.valueOf(income.get_customerFirm()));
                    parameters.put("@Type", String.valueOf(income.get_customerType()));
                }

                parameterString = parameters.values().toArray(new String[parameters.values().size()]);
                closeCursor(cursor);
                // In this version the customer query also returns Addition. Argument binding is
                // unchanged.
                cursor = db.rawQuery(query, parameterString);
                if (cursor.moveToFirst()) {
                    if (!income.get_customerCode().equals(cursor.getString(cursor.getColumnIndex("Code")))) {
                        income.set_customerCode(cursor.getString(cursor.getColumnIndex("Code")));
                    }

                    pl = (cursor.isNull(cursor.getColumnIndex("PriceList")) ? null : cursor.getInt(cursor.getColumnIndex("PriceList")));

                    cenaDr = (cursor.isNull(cursor.getColumnIndex("Discount"))) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount")));
                    addition = (cursor.isNull(cursor.getColumnIndex("Addition"))) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Addition")));
                }


                //default price
                query = "SELECT Price1, Price2, Price3, Categ1, Categ2 " +
                        "FROM Products WHERE Code = ? AND Firm = ? AND Type = ? ";

                parameters = new LinkedHashMap<>();
                parameters.put("@ProductCode", income.get_productCode());
                parameters.put("@ProductFirm", String.valueOf(income.get_productFirm()));
                parameters.put("@ProductType", String.valueOf(income.get_productType()));
                parameterString = parameters.values().toArray(new String[parameters.values().size()]);
                closeCursor(cursor);
                cursor = db.rawQuery(query, parameterString);
                if (cursor.moveToFirst()) {
                    do {
                        pl = (pl == null ? 1 : pl);

                        //right pl is used to get price
                        switch (pl) {
                            case 1:
                                if (!cursor.isNull(cursor.getColumnIndex("Price1"))) {
                                    cPrice = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")));
                                }
                                break;
                            case 2:
                                if (!cursor.isNull(cursor.getColumnIndex("Price2"))) {
                                    cPrice = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2")));
                                }
                                break;
                            case 3:
                                if (!cursor.isNull(cursor.getColumnIndex("Price3"))) {
                                    cPrice = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price3")));
                                }
                                break;
                            default:
                                if (!cursor.isNull(cursor.getColumnIndex("Price1"))) {
                                    cPrice = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")));
                                }
                                break;
                        }
                        categ1 = cursor.getString(cursor.getColumnIndex("Categ1"));
                        categ2 = cursor.getString(cursor.getColumnIndex("Categ2"));

                    } while (cursor.moveToNext());
                }
                //get customer contract pricelist
                res = getMobosPogodbeniCenik_v2(income, categ1, categ2, pantheonPriceSettings,
                        cenaDr);
            }

            // The markup is applied only when the list price is used. A contract price is returned
            // as is.
            if (res.get_price() == null || res.get_price().equals(BigDecimal.ZERO)) {
                if (cPrice != null) {
                    BigDecimal addedPrice;
                    if (addition != null) {
                        // Dividing by 100 always terminates, so no MathContext is needed. Example:
                        // Addition 5 on a list price of 12.34 gives 12.34 × 1.05 = 12.957, rounded
                        // HALF_UP to 13.0.
                        BigDecimal multiplier = addition.divide(BigDecimal.valueOf(100));
                        BigDecimal multiplay = BigDecimal.ONE.add(multiplier);
                        // Addition defaults to zero rather than null, so the list price is always
                        // rounded to one decimal. For example, with no markup 12.34 becomes 12.3.
                        addedPrice = cPrice.multiply(multiplay).setScale(1, RoundingMode.HALF_UP);
                    } else
                        addedPrice = cPrice;

                    res.set_price(addedPrice);
                }
            }

            if (res.get_price() == null) {
                res.set_price(BigDecimal.ZERO);
            }

            //if contract pricelist didn't set the discount, you can get the discount the the regular discount set by customer
            if (res.get_discount1() == null && !res.get_ignoreCustomerDiscount()) {
                res.set_discount1(cenaDr);
            }

            if (res.get_discount1() == null) {
                res.set_discount1(BigDecimal.ZERO);
            }
            if (res.get_discount2() == null) {
                res.set_discount2(BigDecimal.ZERO);
            }
            if (res.get_discount3() == null) {
                res.set_discount3(BigDecimal.ZERO);
            }

        } finally {
            closeCursor(cursor);
        }
        return res;
    }


    /**
     * Get contract pricelist
     */
    private PriceListTransfer getMobosPogodbeniCenik(PriceListIncomeParams income, String productCategory1, String productCategory2, PriceSettings pantheonPriceSettings, BigDecimal customerDiscount) {
        // Looks up a contract row for the customer and product, valid at income's date. The price
        // and all three discounts come from the last matching row. Exceptions are logged and
        // swallowed, so the caller may get an empty or partly filled result and then falls back to
        // list prices.
        Cursor cursor = null;
        PriceListTransfer res = new PriceListTransfer();
        boolean priceFound = false;
        SQLiteDatabase db;
        String query;
        LinkedHashMap<String, String> parameters;
        String[] parameterString;
        // Only rows whose acInvoInOut is 'P' are read.
        char acInvoInOut = 'P';
        try {
            db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                // SQLite numbers named parameters in order of first appearance. That order must
                // match the order the values are put into the map. Each distinct name takes its
                // own index, so the date is supplied twice.
                query = "SELECT anPrice, anRebate, anRebate2, anRebate3 FROM DL_SetSubjPriceItem sspi " +
                        "WHERE sspi.acSubject = @Customer " +
                        "AND sspi.Firm = @Firm " +
                        "AND sspi.acInvoInOut = @acInvoInOut " +
                        "AND sspi.acIdent = @ProductCode " +
                        " AND @SelectedDate > sspi.adDateStart " +
                        "AND (@SelectedDate1 < sspi.adDateEnd OR sspi.adDateEnd IS NULL)";

                parameters = new LinkedHashMap<>();
                parameters.put("@Customer", income.get_customerCode());
                parameters.put("@Firm", String.valueOf(income.get_customerFirm()));
                parameters.put("@acInvoInOut", String.valueOf(acInvoInOut));

                parameters.put("@ProductCode", income.get_productCode());
                // Locale.US keeps the formatted digits and separators ASCII, so the text
                // comparison in the query stays valid.
                parameters.put("@SelectedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(income.get_dateTime()));
                parameters.put("@SelectedDate1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(income.get_dateTime()));

                parameterString = parameters.values().toArray(new String[parameters.values().size()]);
                cursor = db.rawQuery(query, parameterString);
                // Each row overwrites all four values. The combination below uses that row's own
                // rebate.
                while (cursor.moveToNext()) {
                    res.set_discount1((cursor.isNull(cursor.getColumnIndex("anRebate"))) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate"))));
                    res.set_discount2((cursor.isNull(cursor.getColumnIndex("anRebate2"))) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate2"))));
                    res.set_discount3((cursor.isNull(cursor.getColumnIndex("anRebate3"))) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate3"))));
                    res.set_price((cursor.isNull(cursor.getColumnIndex("anPrice"))) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anPrice"))));
                    priceFound = true;

                    //contract discount is combined with the customer discount
                    if (pantheonPriceSettings.is_contractRabateAdd()) {
                        // Any rate type other than "ADD" uses the multiplied combination, which
                        // also receives the useContractZeroRabate setting.
                        if (pantheonPriceSettings.get_rabateCalcType().equals("ADD"))
                            res.set_discount1(getCalcTypeAddDiscount(res.get_discount1(), customerDiscount));
                        else
                            res.set_discount1(getPantheonMultipliedDiscount(res.get_discount1(), customerDiscount, pantheonPriceSettings.get_useContractZeroRabate()));
                    }

                }
                // Both exits return the same object. Without a match, all fields stay at their
                // PriceListTransfer defaults, so the caller falls back to list price and customer
                // discount.
                if (priceFound)
                    return res;
            }

        } catch (Exception exc) {
            CommonFunctions.crashlyticsLog(exc, "getPanthPogodCenik");
        } finally {
            closeCursor(cursor);
        }
        return res;
    }

}
