package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.pricelist.PriceSettings;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
    Context context;

    @Deprecated
    private PriceListTransfer getSaopPogodbeniCenik(final PriceListIncomeParams incomeParams, PriceSettings priceSettings, BigDecimal customerRabate, String itemDiscountGroupId, String customerDiscountGroupId, String priceListId, String actionPriceListId, String defaultPriceListId){

        Cursor cursor = null;
        PriceListTransfer priceList = new PriceListTransfer();
        boolean foundValue = false;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            if (db != null) {
                BigDecimal discount = null;

                // first get discount on product for customer discount group
                if (itemDiscountGroupId!=null && customerDiscountGroupId!=null && !itemDiscountGroupId.isEmpty() && !customerDiscountGroupId.isEmpty()){
                    String query = "SELECT DiscountPercent FROM SaopArtikliPopustiStranke " +
                            " WHERE Firm = @Firm AND DiscountCustomerGroupID = @DiscountCustomerGroupID AND DiscountItemGroupID = @DiscountItemGroupID " +
                            " AND (ValidFrom IS NULL OR @SelectedDate > ValidFrom) AND (ValidTo IS NULL OR @SelectedDate < ValidTo) ";

                    Map<String, String> whereClauses = new LinkedHashMap<>();
                    whereClauses.put("@Firm", String.valueOf(incomeParams.get_customerFirm()));
                    whereClauses.put("@DiscountCustomerGroupID", customerDiscountGroupId);
                    whereClauses.put("@DiscountItemGroupID", itemDiscountGroupId);
                    // Locale.US keeps the digits ASCII. ValidFrom and ValidTo are compared as
                    // text, so the result is chronological only when the stored values use this
                    // same pattern. The bounds are strict, so a date equal to ValidFrom or ValidTo
                    // does not match.
                    whereClauses.put("@SelectedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(incomeParams.get_dateTime()));
                    // rawQuery binds these values by position. SQLite gives each distinct @name
                    // the next index where it first appears, and a repeated name reuses that
                    // index. So the map's insertion order must match the order in which the names
                    // first appear in the query, and @SelectedDate needs only one value even
                    // though it appears twice.
                    String[] whereArgs = whereClauses.values().toArray(new String[whereClauses.values().size()]);

                    cursor = db.rawQuery(query, whereArgs);
                    if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("DiscountPercent"))) {
                        discount = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("DiscountPercent")));
                    }
                }

                //get action price list
                if (actionPriceListId!=null) {
                    // Price lists are tried in a fixed order: action, then customer, then default.
                    // The first one that returns a non-null price wins, and later lists are not
                    // queried.
                    PriceListTransfer csv = getSaopPriceForPL(incomeParams, actionPriceListId);
                    if (csv != null && csv.get_price() != null) {
                        priceList = csv;
                        foundValue = true;
                    }
                }


                // get price list for customer
                if (!foundValue && priceListId!=null) {
                    PriceListTransfer csv = getSaopPriceForPL(incomeParams, priceListId);
                    if (csv != null && csv.get_price() != null) {
                        priceList = csv;
                        foundValue = true;
                    }
                }
                // get price list for default
                if (!foundValue && defaultPriceListId!=null) {
                    PriceListTransfer csv = getSaopPriceForPL(incomeParams, defaultPriceListId);
                    if (csv != null && csv.get_price() != null) {
                        priceList = csv;
                        foundValue = true;
                    }
                }

                //Exclude discount
                if (priceList.get_discountType1()!=null && priceList.get_discountType1().equals("EXCLUDE_DISCOUNT")){//no discount is added
                    priceList.set_discount1(BigDecimal.ZERO);
                    priceList.set_discount2(BigDecimal.ZERO);
                    priceList.set_discount3(BigDecimal.ZERO);
                    priceList.set_discount4(BigDecimal.ZERO);
                    priceList.set_discount5(BigDecimal.ZERO);
                    priceList.set_discountType1(null);
                }else {
                    //Discount from discount group
                    priceList.set_discount1(discount);
                }
                // Both values are forced to zero here so the discount calculation below never
                // receives null.
                if (priceList.get_discount1()==null)
                    priceList.set_discount1(BigDecimal.ZERO);
                if (customerRabate==null)
                    customerRabate = BigDecimal.ZERO;

                // apply contract discount
                if (foundValue && priceSettings.is_contractRabateAdd()) {// only in this case contract rabate is applied
                    if (priceSettings.get_rabateCalcType().equals("ADD")){
                        priceList.set_discount1(getCalcTypeAddDiscount(priceList.get_discount1(), customerRabate));
                    }else {
                        priceList.set_discount1(getPantheonMultipliedDiscount(priceList.get_discount1(), customerRabate, priceSettings.get_useContractZeroRabate()));
                    }
                }
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getSaopPogCenik");
        } finally {
            closeCursor(cursor);
        }

        return priceList;
    }

    private PriceListTransfer getSaopPogodbeniCenik_v2(final PriceListIncomeParams incomeParams, String priceListId, String actionPriceListId, String defaultPriceListId){

        Cursor cursor = null;
        PriceListTransfer priceList = new PriceListTransfer();
        boolean foundValue = false;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            if (db != null) {
                //get action price list
                if (actionPriceListId!=null) {
                    // Same order as the deprecated variant: action, then customer, then default,
                    // stopping at the first non-null price. If none has a price, an empty
                    // PriceListTransfer is returned, not null.
                    PriceListTransfer csv = getSaopPriceForPL(incomeParams, actionPriceListId);
                    if (csv != null && csv.get_price() != null) {
                        priceList = csv;
                        foundValue = true;
                    }
                }


                // get price list for customer
                if (!foundValue && priceListId!=null) {
                    PriceListTransfer csv = getSaopPriceForPL(incomeParams, priceListId);
                    if (csv != null && csv.get_price() != null) {
                        priceList = csv;
                        foundValue = true;
                    }
                }
                // get price list for default
                if (!foundValue && defaultPriceListId!=null) {
                    PriceListTransfer csv = getSaopPriceForPL(incomeParams, defaultPriceListId);
                    if (csv != null && csv.get_price() != null) {
                        priceList = csv;
                    }
                }

            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getSaopPogCenik");
        } finally {
            closeCursor(cursor);
        }

        return priceList;
    }

    /**
     * Returns zero when either group id is null or empty, or when no valid row matches. Only the
     * first matching row is used. Errors are logged, not thrown.
     */
    private BigDecimal getSaopProductDiscount(String itemDiscountGroupId, String customerDiscountGroupId, int customerFirm, Date selectedDate){

        BigDecimal discount = BigDecimal.ZERO;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            if (db != null) {

                if (itemDiscountGroupId!=null && customerDiscountGroupId!=null && !itemDiscountGroupId.isEmpty() && !customerDiscountGroupId.isEmpty()){
                    String query = "SELECT DiscountPercent FROM SaopArtikliPopustiStranke " +
                            " WHERE Firm = @Firm AND DiscountCustomerGroupID = @DiscountCustomerGroupID AND DiscountItemGroupID = @DiscountItemGroupID " +
                            " AND (ValidFrom IS NULL OR @SelectedDate > ValidFrom) AND (ValidTo IS NULL OR @SelectedDate < ValidTo) ";

                    Map<String, String> whereClauses = new LinkedHashMap<>();
                    whereClauses.put("@Firm", String.valueOf(customerFirm));
                    whereClauses.put("@DiscountCustomerGroupID", customerDiscountGroupId);
                    whereClauses.put("@DiscountItemGroupID", itemDiscountGroupId);
                    // Same positional binding rule as the query above: the map order must follow
                    // the first appearance of each @name in the query.
                    whereClauses.put("@SelectedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(selectedDate));
                    String[] whereArgs = whereClauses.values().toArray(new String[whereClauses.values().size()]);

                    cursor = db.rawQuery(query, whereArgs);
                    if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("DiscountPercent"))) {
                        discount = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("DiscountPercent")));
                    }
                }

            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getSaopProductDiscount");
        } finally {
            closeCursor(cursor);
        }

        return discount;
    }

    /**
     * Looks up a single price list. If it yields no price, the result is an empty
     * PriceListTransfer rather than null.
     */
    private PriceListTransfer getOpalPogodbeniCenik(final PriceListIncomeParams incomeParams, String priceListId){

        Cursor cursor = null;
        PriceListTransfer priceList = new PriceListTransfer();
        boolean foundValue = false;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            if (db != null) {

                // get price list for default
                if (!foundValue && priceListId!=null) {
                    PriceListTransfer csv = getOpalPriceForPL(incomeParams, priceListId);
                    if (csv != null && csv.get_price() != null) {
                        priceList = csv;
                    }
                }

            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getOpalPogodbeniCenik");
        } finally {
            closeCursor(cursor);
        }

        return priceList;
    }

    /**
     * Returns null when the database is unavailable or no row matches. Otherwise it returns the
     * base Price, possibly replaced by a quantity tier price.
     */
    private PriceListTransfer getOpalPriceForPL(final PriceListIncomeParams incomeParams, String priceListId){

        Cursor cursor = null;
        PriceListTransfer priceList = null;

        try {

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db==null)
                return priceList;

            String query = "SELECT StockQuantity, Price, FinalPrice " +
                    " FROM OpalArtikliCeneCP " +
                    " WHERE Firm = @Firm AND PriceListId = @PriceListId AND Ident = @Ident ";

            Map<String, String> whereClauses = new LinkedHashMap<>();
            whereClauses.put("@Firm", String.valueOf(incomeParams.get_customerFirm()));
            whereClauses.put("@PriceListId", priceListId);
            whereClauses.put("@Ident", incomeParams.get_productCode());
            String[] whereArgs = whereClauses.values().toArray(new String[whereClauses.values().size()]);

            cursor = db.rawQuery(query, whereArgs);
            // If several rows match, each one replaces priceList, so the last row read is
            // returned. With no matching row, or no database, the result is null, which the
            // callers check for.
            while (cursor.moveToNext()) {
                priceList = new PriceListTransfer();
                int priceIndex = cursor.getColumnIndex("Price");
                if (priceIndex!=-1){
                    // A NULL Price becomes zero, not null, so callers that test get_price() for
                    // null still accept this row.
                    priceList.set_price(cursor.isNull(priceIndex) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(priceIndex)));
                }

                // Quantity tiers are checked only for a strictly positive amount. Otherwise the
                // base Price is kept.
                if (incomeParams.get_amount()==null || incomeParams.get_amount().compareTo(BigDecimal.ZERO)!=1)
                    continue;

                String quantityName = "Quantity";
                String priceForQuantityName = "PriceForQuantity";
                // Tiers are checked in order 1 to 5, and every tier whose quantity the amount
                // reaches overwrites the price. For example, with amount 10, tier 1 (5 at 9) and
                // tier 2 (10 at 8), the result is 8.
                for (int i = 1; i < 6; i++) {//quantity values
                    if (i == 1) {
                        quantityName = "Quantity1";
                        priceForQuantityName = "PriceForQuantity1";
                    }
                    if (i == 2) {
                        quantityName = "Quantity2";
                        priceForQuantityName = "PriceForQuantity2";
                    }
                    if (i == 3) {
                        quantityName = "Quantity3";
                        priceForQuantityName = "PriceForQuantity3";
                    }
                    if (i == 4) {
                        quantityName = "Quantity4";
                        priceForQuantityName = "PriceForQuantity4";
                    }
                    if (i == 5) {
                        quantityName = "Quantity5";
                        priceForQuantityName = "PriceForQuantity5";
                    }

                    int quantityIndex = cursor.getColumnIndex(quantityName);
                    int priceForQuantityIndex = cursor.getColumnIndex(priceForQuantityName);
                    // A tier whose columns are not in the cursor is skipped, leaving the price
                    // unchanged.
                    if (quantityIndex==-1 || priceForQuantityIndex==-1)
                        continue;

                    BigDecimal quantity = CommonFunctions.newBigDecimal(cursor.getString(quantityIndex));
                    BigDecimal priceForQuantity = CommonFunctions.newBigDecimal(cursor.getString(priceForQuantityIndex));

                    if (quantity==null || priceForQuantity==null)
                        continue;

                    // Tiers with a zero or negative quantity or price are ignored.
                    if (quantity.compareTo(BigDecimal.ZERO)==1 && priceForQuantity.compareTo(BigDecimal.ZERO)==1){
                        if (incomeParams.get_amount().compareTo(quantity)>=0){
                            priceList.set_price(priceForQuantity);
                        }
                    }
                }
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getOpalPriceForPL");
        } finally {
            closeCursor(cursor);
        }

        return priceList;
    }

    /**
     * Returns zero for a null or empty price list id or when no row matches. Only the first
     * matching row's Discount is used.
     */
    private BigDecimal getOpalProductDiscount(String priceListId, String productCode, int customerFirm, Date selectedDate){

        BigDecimal discount = BigDecimal.ZERO;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            if (db != null) {

                if (priceListId!=null && !priceListId.isEmpty()){
                    String query = "SELECT Discount FROM OpalArtikliCeneCP " +
                            " WHERE Firm = @Firm AND PriceListId = @PriceListId AND Ident = @Ident ";

                    Map<String, String> whereClauses = new LinkedHashMap<>();
                    whereClauses.put("@Firm", String.valueOf(customerFirm));
                    whereClauses.put("@PriceListId", priceListId);
                    whereClauses.put("@Ident", productCode);
                    String[] whereArgs = whereClauses.values().toArray(new String[whereClauses.values().size()]);

                    cursor = db.rawQuery(query, whereArgs);
                    if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("Discount"))) {
                        discount = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount")));
                    }
                }

            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getOpalProductDiscount");
        } finally {
            closeCursor(cursor);
        }

        return discount;
    }
}
