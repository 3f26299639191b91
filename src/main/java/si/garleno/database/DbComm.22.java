package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.pricelist.PriceSettings;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
    Context context;

    /**
     * Returns a PriceSettings with whatever defaults its constructor sets when there is no
     * database, no matching row, or an exception; errors are logged, never thrown.
     */
    public PriceSettings getPantheonPriceSettings() {
        PriceSettings priceSettings = new PriceSettings();
        Cursor c = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                return priceSettings;
            String query;

            query = " SELECT Name, IValue, CValue from Variable WHERE Name LIKE 'PRICESETT_%' ";

            c = db.rawQuery(query, null);

            //Get any price settings available
            if (!c.moveToFirst())
                return priceSettings;

            do {
                // Names are upper-cased before matching, so stored names in any letter case hit
                // the cases below; unknown PRICESETT_ names are ignored.
                switch (c.getString(c.getColumnIndex("Name")).toUpperCase()) {
                    case "PRICESETT_RABATECALCTYPE":
                        if (!c.isNull(c.getColumnIndex("CValue")))
                            priceSettings.set_rabateCalcType(c.getString(c.getColumnIndex("CValue")).toUpperCase());
                        break;
                    case "PRICESETT_USECONTRACTRABATEZERO":
                        // Only an IValue of exactly 1 turns the flag on; any other number turns it
                        // off.
                        if (!c.isNull(c.getColumnIndex("IValue")))
                            priceSettings.set_useContractZeroRabate(c.getInt(c.getColumnIndex("IValue")) == 1);
                        break;
                    case "PRICESETT_CLASSIFUSED":
                        if (!c.isNull(c.getColumnIndex("IValue")))
                            priceSettings.set_classIfUsed(c.getInt(c.getColumnIndex("IValue")));
                        break;
                    case "PRICESETT_CONTRACTRABATEADD":
                        if (!c.isNull(c.getColumnIndex("CValue")))
                            priceSettings.set_contractRabateAdd(c.getInt(c.getColumnIndex("CValue")) == 1);
                        break;
                    default:
                        break;
                }
            } while (c.moveToNext());

        } catch (Exception e) {
            // Swallowed so a settings failure still yields a usable PriceSettings to the pricing
            // code.
            CommonFunctions.crashlyticsLog(e, "getPantheonPriceSettings");
        } finally {
            closeCursor(c);
        }
        return priceSettings;

    }

    /**
     * Unlike the settings lookup, this has no catch, so query exceptions reach the caller; the
     * cursor is still closed.
     */
    public PriceListTransfer getPantheonPriceList(PriceListIncomeParams incomeParams) {
        Cursor c = null;
        PriceListTransfer cenikPrenos = new PriceListTransfer();
        PriceSettings priceSettings = getPantheonPriceSettings();

        //defaultCenik for setting price if there is no contract price List
        Integer defaultCenik = null;
        BigDecimal defaultCenikPrice = null;

        BigDecimal rabata1 = BigDecimal.ZERO;
        String productCategoryCustomer = "";
        String productCategoryService = "";

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                String query;

                // The subquery swaps the customer for its LinkToUpper parent when one is set, so
                // prices and discount come from the parent customer.
                query = "SELECT c.Code, PriceList, Discount FROM Customer c  " +
                        "WHERE c.Code IN                  (SELECT " +
                        "CASE WHEN LinkToUpper IS NULL THEN Code ELSE LinkToUpper END                   " +
                        "FROM Customer WHERE code = ? AND Firm = ? AND Type = ?)  AND Firm = ? AND Type = ?";

                //Add customer details to SelectionArgs
                //SelectionArgs ensures that parameters are properly escaped when the query is executed.
                LinkedHashMap<String, String> selectionArgs = new LinkedHashMap<>();
                // LinkedHashMap keeps insertion order, and only the values are used, in order, for
                // the five ? placeholders. Firm and Type appear twice, so they need distinct keys;
                // a repeated key would overwrite and leave four arguments.
                selectionArgs.put("@Code", incomeParams.get_customerCode());
                selectionArgs.put("@cFirm", String.valueOf(incomeParams.get_customerFirm()));
                selectionArgs.put("@cType", String.valueOf(incomeParams.get_customerType()));
                selectionArgs.put("@Firm", String.valueOf(incomeParams.get_customerFirm()));
                selectionArgs.put("@Type", String.valueOf(incomeParams.get_customerType()));

                String[] paramSelectionArgs = selectionArgs.values().toArray(new String[selectionArgs.values().size()]);
                c = db.rawQuery(query, paramSelectionArgs);

                //Get price list from Customer table
                if (c.moveToFirst()) {
                    // Rewrites the caller's params to the resolved parent code so the contract
                    // lookup below uses the same customer.
                    if (!incomeParams.get_customerCode().equals(c.getString(c.getColumnIndex("Code"))))
                        incomeParams.set_customerCode(c.getString(c.getColumnIndex("Code")));

                    if (!c.isNull(c.getColumnIndex("PriceList")))
                        defaultCenik = c.getInt(c.getColumnIndex("PriceList"));
                    if (!c.isNull(c.getColumnIndex("Discount")))
                        rabata1 = CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Discount")));
                }

                //Get products from Products table
                query = "SELECT Price1, Price2, Price3, Categ1, Categ2 FROM Products " +
                        "WHERE Code = ? AND Firm = ? " +
                        "AND Type = ? ";

                //Override previous SelectionArgs
                selectionArgs = new LinkedHashMap<>();
                selectionArgs.put("@ProductCode", incomeParams.get_productCode());
                selectionArgs.put("@ProductFirm", String.valueOf(incomeParams.get_productFirm()));
                selectionArgs.put("@ProductType", String.valueOf(incomeParams.get_productType()));

                paramSelectionArgs = selectionArgs.values().toArray(new String[selectionArgs.values().size()]);
                // Closed before reassigning c, otherwise the customer cursor would never be
                // closed.
                closeCursor(c);
                c = db.rawQuery(query, paramSelectionArgs);

                if (c.moveToFirst()) {

                    // If several product rows match, the last row's price and categories win.
                    do {
                        //Pick the default price from the customer's price list column
                        if (defaultCenik != null) {
                            // Only price lists 1 to 3 map to a column; any other value leaves
                            // defaultCenikPrice null.
                            switch (defaultCenik) {
                                case 1:
                                    if (!c.isNull(c.getColumnIndex("Price1")))
                                        defaultCenikPrice = CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Price1")));
                                    break;
                                case 2:
                                    if (!c.isNull(c.getColumnIndex("Price2")))
                                        defaultCenikPrice = CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Price2")));
                                    break;
                                case 3:
                                    if (!c.isNull(c.getColumnIndex("Price3")))
                                        defaultCenikPrice = CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Price3")));
                                    break;
                                default:
                                    break;
                            }
                        }

                        productCategoryCustomer = c.getString(c.getColumnIndex("Categ1"));
                        productCategoryService = c.getString(c.getColumnIndex("Categ2"));

                    } while (c.moveToNext());
                }

                //Get contract price list for the product
                cenikPrenos = getPantheonPogodbeniCenik(incomeParams, productCategoryCustomer, productCategoryService, priceSettings, rabata1);
            }

            //No contract price found -> use default price list price from customer
            if ((cenikPrenos.get_price() == null ||
                    cenikPrenos.get_price().equals(BigDecimal.ZERO)) && defaultCenikPrice != null)
                cenikPrenos.set_price(defaultCenikPrice);

            //Both defaultCenikPrice and contract price not found
            if (cenikPrenos.get_price() == null)
                cenikPrenos.set_price(BigDecimal.ZERO);

            //Take customer discount when there is no contract discount, unless zero contract discount is used
            if (cenikPrenos.get_discount1() == null && !priceSettings.get_useContractZeroRabate())
                cenikPrenos.set_discount1(rabata1);

            // From here on no price or discount field is left null for the caller.
            if (cenikPrenos.get_discount1() == null)
                cenikPrenos.set_discount1(BigDecimal.ZERO);

            if (cenikPrenos.get_discount2() == null)
                cenikPrenos.set_discount2(BigDecimal.ZERO);

            if (cenikPrenos.get_discount3() == null)
                cenikPrenos.set_discount3(BigDecimal.ZERO);

        } finally {
            closeCursor(c);
        }
        return cenikPrenos;
    }
}
