package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Reads price and discount data for a customer and product from the local SQLite database. The
 * context field must be set before any lookup runs, because each method uses it to get the shared
 * DatabaseHelper instance.
 */
public class DbComm {
    Context context;

    public PriceListTransfer getSaopPriceList_v2(PriceListIncomeParams incomeParams) {
        PriceListTransfer result = new PriceListTransfer();
        Cursor cursor = null;
        getPantheonPriceSettings();
        BigDecimal itemDefaultPrice = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                String[] sqlArgs;
                LinkedHashMap<String, String> pars = new LinkedHashMap<String, String>();

                String sqlQuery = "";
                Integer customerPriceList = null;
                String customerDiscountGroup = null;
                String customerSaopPriceList = null;
                String customerSaopOnSalePriceList = null;
                String customerSaopSupplierPriceList = null;
                String itemSaopDiscountGroup = null;
                String itemSaopDiscountGroup2 = null;
                String itemSaopDiscountGroup3 = null;
                String itemSaopDiscountGroup4 = null;
                String itemSaopDiscountGroup5 = null;
                String selectedDefaultSaopPriceList = null;

                sqlQuery = "SELECT IValue FROM Variable " +
                        " WHERE Firm = ? AND Type = ? AND Name = ? ";

                pars = new LinkedHashMap<String, String>();
                // This setting is read with Firm -1. The default price list settings further down
                // are read with the customer's firm.
                pars.put("@Firm", String.valueOf(-1));
                pars.put("@Type", String.valueOf(201));
                pars.put("@Name", "CustomersPayersPriceList");
                // LinkedHashMap keeps insertion order, so values() gives the arguments in the
                // order of the ? placeholders. The keys are only labels and are never bound by
                // name. If you reorder the put calls, the arguments bind to the wrong columns.
                sqlArgs = pars.values().toArray(new String[pars.values().size()]);
                closeCursor(cursor);
                cursor = db.rawQuery(sqlQuery, sqlArgs);
                // Defaults to 1 when there is no Variable row or its IValue is NULL. Values other
                // than 1 and 2 take the final branch, which queries the same holder rows as
                // setting 1 but without the Discount column.
                int customerPriceListSetting = 1; // Privzeto jemlji imetnika
                if (cursor.moveToFirst()) {
                    if (cursor.isNull(cursor.getColumnIndex("IValue"))) {
                        customerPriceListSetting = 1;
                    } else {
                        customerPriceListSetting = cursor.getInt(cursor.getColumnIndex("IValue"));
                    }
                }

                pars = new LinkedHashMap<String, String>();
                pars.put("@Code", incomeParams.get_customerCode());
                pars.put("@cFirm", String.valueOf(incomeParams.get_customerFirm()));
                pars.put("@cType", String.valueOf(incomeParams.get_customerType()));
                if (customerPriceListSetting == 1) {
                    // Uporabi imetnika (uporaba plačnika)
                    sqlQuery = "SELECT Code, PriceList, Discount, SaopDiscountGroup, SaopPriceList, SaopOnSalePriceList, SaopSupplierPriceList FROM Customer " +
                            " WHERE Code IN " +
                            "                 (SELECT CASE WHEN LinkToUpper IS NULL THEN Code ELSE LinkToUpper END " +
                            "                  FROM Customer WHERE Code = ? AND Firm = ? AND Type = ?) " +
                            " AND Firm = ? AND Type = ?";
                    // These two entries are added after @cFirm and @cType, so the five arguments
                    // come out as Code, Firm and Type for the subquery, then Firm and Type for the
                    // outer query. The setting 2 branch binds only the first three.
                    pars.put("@Firm", String.valueOf(incomeParams.get_customerFirm()));
                    pars.put("@Type", String.valueOf(incomeParams.get_customerType()));
                } else if (customerPriceListSetting == 2) {
                    // Uporabi vnosno stranko
                    sqlQuery = "SELECT Code, PriceList, Discount, SaopDiscountGroup, SaopPriceList, SaopOnSalePriceList, SaopSupplierPriceList FROM Customer " +
                            " WHERE Code = ? AND Firm = ? AND Type = ? ";
                } else {
                    sqlQuery = "SELECT Code, PriceList, SaopDiscountGroup, SaopPriceList, SaopOnSalePriceList, SaopSupplierPriceList FROM Customer " +
                            " WHERE Code IN " +
                            "                 (SELECT CASE WHEN LinkToUpper IS NULL THEN Code ELSE LinkToUpper END " +
                            "                  FROM Customer WHERE Code = ? AND Firm = ? AND Type = ?) " +
                            " AND Firm = ? AND Type = ?";
                    pars.put("@Firm", String.valueOf(incomeParams.get_customerFirm()));
                    pars.put("@Type", String.valueOf(incomeParams.get_customerType()));
                }

                // The argument count depends on the branch taken: five for the holder lookups and
                // three for the direct lookup.
                sqlArgs = pars.values().toArray(new String[pars.values().size()]);
                closeCursor(cursor);
                cursor = db.rawQuery(sqlQuery, sqlArgs);
                if (cursor.moveToFirst()) {
                    // When the customer has a LinkToUpper, the subquery returns the linked
                    // customer's row. That code is written back into incomeParams, so the caller's
                    // object changes, and the later lookups use the linked customer.
                    if (!incomeParams.get_customerCode().equals(cursor.getString(cursor.getColumnIndex("Code")))) {
                        incomeParams.set_customerCode(cursor.getString(cursor.getColumnIndex("Code")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("PriceList"))) {
                        customerPriceList = cursor.getInt(cursor.getColumnIndex("PriceList"));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("SaopDiscountGroup"))) {
                        customerDiscountGroup = cursor.getString(cursor.getColumnIndex("SaopDiscountGroup"));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("SaopPriceList"))) {
                        customerSaopPriceList = cursor.getString(cursor.getColumnIndex("SaopPriceList"));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("SaopOnSalePriceList"))) {
                        customerSaopOnSalePriceList = cursor.getString(cursor.getColumnIndex("SaopOnSalePriceList"));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("SaopSupplierPriceList"))) {
                        customerSaopSupplierPriceList = cursor.getString(cursor.getColumnIndex("SaopSupplierPriceList"));
                    }
                }


                String columnNamePrice1 = "Price1";
                String columnNamePrice2 = "Price2";

                String columnNamePrice = "Price1";

                sqlQuery = "SELECT " + columnNamePrice1 + ", "+ columnNamePrice2 +", Price3, SaopDiscountGroup, SaopDiscountGroup2, SaopDiscountGroup3, SaopDiscountGroup4, SaopDiscountGroup5 " +
                        "FROM Products WHERE Code = ? AND Firm = ? AND Type = ? ";
                pars = new LinkedHashMap<String, String>();
                pars.put("@ProductCode", incomeParams.get_productCode());
                pars.put("@ProductFirm", String.valueOf(incomeParams.get_productFirm()));
                pars.put("@ProductType", String.valueOf(incomeParams.get_productType()));
                sqlArgs = pars.values().toArray(new String[pars.values().size()]);
                closeCursor(cursor);
                cursor = db.rawQuery(sqlQuery, sqlArgs);
                // If several product rows match, the discount groups come from the last row. The
                // default price comes from the last row whose price column is not NULL, because a
                // NULL price does not clear an earlier value.
                if (cursor.moveToFirst()) {
                    do {
                        // Privzeta cena artikla glede na cenik stranke
                        switch (customerPriceList == null ? 1 : customerPriceList) {
                            case 1:
                                columnNamePrice = columnNamePrice1;
                                break;
                            case 2:
                                columnNamePrice = columnNamePrice2;
                                break;
                            case 3:
                                columnNamePrice = "Price3";
                                break;
                        }
                        if (!cursor.isNull(cursor.getColumnIndex(columnNamePrice))) {
                            itemDefaultPrice = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex(columnNamePrice)));
                        }

                        itemSaopDiscountGroup = cursor.getString(cursor.getColumnIndex("SaopDiscountGroup"));
                        itemSaopDiscountGroup2 = cursor.getString(cursor.getColumnIndex("SaopDiscountGroup2"));
                        itemSaopDiscountGroup3 = cursor.getString(cursor.getColumnIndex("SaopDiscountGroup3"));
                        itemSaopDiscountGroup4 = cursor.getString(cursor.getColumnIndex("SaopDiscountGroup4"));
                        itemSaopDiscountGroup5 = cursor.getString(cursor.getColumnIndex("SaopDiscountGroup5"));
                    } while (cursor.moveToNext());
                }

                // Prodajni ali nabavni cenik
                String selectedPriceList = "Sales";
                String passedPriceList = incomeParams.get_defaultSalesOrPurchasePriceList();
                // A price list passed in explicitly wins. Otherwise document setting 15167 is
                // used, then the document type. With no docInfo and nothing passed, the choice
                // stays "Sales".
                if (passedPriceList != null && !incomeParams.get_defaultSalesOrPurchasePriceList().isEmpty()) {
                    selectedPriceList = incomeParams.get_defaultSalesOrPurchasePriceList();
                } else {
                    if (incomeParams.get_docInfo() != null) {
                        selectedPriceList = getDocSetting(15167, incomeParams.get_docInfo()).getCValue(); // Ali je slučajno nastavljen prodajni ali nabavni cenik v nastavitvah dokumenta?

                        if (selectedPriceList == null || selectedPriceList.isEmpty()) {
                            // Ugotovimo, če je nabavni ali prodajni dokument
                            switch (incomeParams.get_docInfo().get_docType()) {
                                // Document types 10001 and 10011 are treated as purchase
                                // documents. Every other type prices from the sales list.
                                case 10001:
                                case 10011:
                                    selectedPriceList = "Purchase";
                                    break;
                                default:
                                    selectedPriceList = "Sales";
                            }
                        }
                    }
                }

                // The comparison is exact and case-sensitive, so any value other than "Purchase"
                // takes the sales path.
                if (selectedPriceList.equals("Purchase")) {
                    // Nabavni cenik
                    sqlQuery = "SELECT CValue FROM Variable " +
                            " WHERE Firm = ? AND Type = ? AND Name = ? ";
                    pars = new LinkedHashMap<String, String>();
                    pars.put("@Firm", String.valueOf(incomeParams.get_customerFirm()));
                    pars.put("@Type", String.valueOf(201));
                    pars.put("@Name", "CONNSETT_ERPAPIDEFAULTSUPPLIERPRICELIST");
                    sqlArgs = pars.values().toArray(new String[pars.values().size()]);
                    closeCursor(cursor);
                    cursor = db.rawQuery(sqlQuery, sqlArgs);
                    if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("CValue"))) {
                        selectedDefaultSaopPriceList = cursor.getString(cursor.getColumnIndex("CValue"));
                    }

                    // Cenik dobavitelja
                    result = getSaopPogodbeniCenik_v2(incomeParams, customerSaopSupplierPriceList, null, selectedDefaultSaopPriceList);
                } else {
                    // Prodajni cenik
                    sqlQuery = "SELECT CValue FROM Variable " +
                            " WHERE Firm = ? AND Type = ? AND Name = ? ";
                    pars = new LinkedHashMap<String, String>();
                    pars.put("@Firm", String.valueOf(incomeParams.get_customerFirm()));
                    pars.put("@Type", String.valueOf(201));
                    pars.put("@Name", "CONNSETT_ERPAPIDEFAULTPRICELIST");
                    sqlArgs = pars.values().toArray(new String[pars.values().size()]);
                    closeCursor(cursor);
                    cursor = db.rawQuery(sqlQuery, sqlArgs);
                    if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("CValue"))) {
                        selectedDefaultSaopPriceList = cursor.getString(cursor.getColumnIndex("CValue"));
                    }
                    // Prodajni cenik
                    result = getSaopPogodbeniCenik_v2(incomeParams, customerSaopPriceList, customerSaopOnSalePriceList, selectedDefaultSaopPriceList);
                }

                // A discount type of EXCLUDE_DISCOUNT keeps the discount values returned from the
                // price-list lookup. In every other case all five discounts are replaced by group
                // discounts, each pairing one product discount group with the customer's discount
                // group.
                if (result.get_discountType1() == null || !result.get_discountType1().equals("EXCLUDE_DISCOUNT")) {
                    // Ne upoštevamo višine popusta, če je nastavljen EXCLUDE_DISCOUNT
                    result.set_discount1(getSaopProductDiscount(itemSaopDiscountGroup, customerDiscountGroup, incomeParams.get_customerFirm(), incomeParams.get_dateTime()));
                    result.set_discount2(getSaopProductDiscount(itemSaopDiscountGroup2, customerDiscountGroup, incomeParams.get_customerFirm(), incomeParams.get_dateTime()));
                    result.set_discount3(getSaopProductDiscount(itemSaopDiscountGroup3, customerDiscountGroup, incomeParams.get_customerFirm(), incomeParams.get_dateTime()));
                    result.set_discount4(getSaopProductDiscount(itemSaopDiscountGroup4, customerDiscountGroup, incomeParams.get_customerFirm(), incomeParams.get_dateTime()));
                    result.set_discount5(getSaopProductDiscount(itemSaopDiscountGroup5, customerDiscountGroup, incomeParams.get_customerFirm(), incomeParams.get_dateTime()));
                }
            }
        } finally {
            // Each query closes the previous cursor before reassigning it. This closes the last
            // one, including when a query throws.
            closeCursor(cursor);
        }

        // Če v ceniku ni cene ali je enaka nič, uporabi ceno iz šifranta artiklov
        if (result.get_price() == null || result.get_price().compareTo(BigDecimal.ZERO) == 0) {
            // The product's own price replaces a missing or zero list price only when the product
            // row had a non-NULL value in the chosen price column.
            if (itemDefaultPrice != null) {
                result.set_price(itemDefaultPrice);
            }
        }

        // The result never carries a null price or discount. Missing values become zero, including
        // when no database was available and result is still the empty object.
        if (result.get_price() == null) {
            result.set_price(BigDecimal.ZERO);
        }

        if (result.get_discount1() == null) {
            result.set_discount1(BigDecimal.ZERO);
        }

        if (result.get_discount2() == null) {
            result.set_discount2(BigDecimal.ZERO);
        }

        if (result.get_discount3() == null) {
            result.set_discount3(BigDecimal.ZERO);
        }

        if (result.get_discount4() == null) {
            result.set_discount4(BigDecimal.ZERO);
        }

        if (result.get_discount5() == null) {
            result.set_discount5(BigDecimal.ZERO);
        }

        return result;
    }

    public PriceListTransfer getOpalPriceList(PriceListIncomeParams incomeParams) {
        PriceListTransfer result = new PriceListTransfer();
        Cursor cursor = null;
        getPantheonPriceSettings();
        BigDecimal itemDefaultPrice = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                String[] sqlArgs;
                LinkedHashMap<String, String> pars = new LinkedHashMap<String, String>();

                String sqlQuery = "";
                Integer customerPriceList = null;
                String customerOpalPriceList = null;
                String selectedDefaultOpalPriceList = null;

                sqlQuery = "SELECT IValue FROM Variable " +
                        " WHERE Firm = ? AND Type = ? AND Name = ? ";

                pars = new LinkedHashMap<String, String>();
                pars.put("@Firm", String.valueOf(-1));
                pars.put("@Type", String.valueOf(201));
                pars.put("@Name", "CustomersPayersPriceList");
                sqlArgs = pars.values().toArray(new String[pars.values().size()]);
                closeCursor(cursor);
                cursor = db.rawQuery(sqlQuery, sqlArgs);
                // Same as the SAOP lookup: no row or a NULL IValue means setting 1, and values
                // other than 1 and 2 fall to the final branch.
                int customerPriceListSetting = 1; // Privzeto jemlji imetnika
                if (cursor.moveToFirst()) {
                    if (cursor.isNull(cursor.getColumnIndex("IValue"))) {
                        customerPriceListSetting = 1;
                    } else {
                        customerPriceListSetting = cursor.getInt(cursor.getColumnIndex("IValue"));
                    }
                }

                pars = new LinkedHashMap<String, String>();
                pars.put("@Code", incomeParams.get_customerCode());
                pars.put("@cFirm", String.valueOf(incomeParams.get_customerFirm()));
                pars.put("@cType", String.valueOf(incomeParams.get_customerType()));
                if (customerPriceListSetting == 1) {
                    // Uporabi imetnika (uporaba plačnika)
                    sqlQuery = "SELECT Code, PriceList, Discount, OpalPriceList FROM Customer " +
                            " WHERE Code IN " +
                            "                 (SELECT CASE WHEN LinkToUpper IS NULL THEN Code ELSE LinkToUpper END " +
                            "                  FROM Customer WHERE Code = ? AND Firm = ? AND Type = ?) " +
                            " AND Firm = ? AND Type = ?";
                    // These are appended after the subquery arguments so that the five values line
                    // up with the two sets of placeholders.
                    pars.put("@Firm", String.valueOf(incomeParams.get_customerFirm()));
                    pars.put("@Type", String.valueOf(incomeParams.get_customerType()));
                } else if (customerPriceListSetting == 2) {
                    // Uporabi vnosno stranko
                    sqlQuery = "SELECT Code, PriceList, Discount, OpalPriceList FROM Customer " +
                            " WHERE Code = ? AND Firm = ? AND Type = ? ";
                } else {
                    sqlQuery = "SELECT Code, PriceList, Discount, OpalPriceList FROM Customer " +
                            " WHERE Code IN " +
                            "                 (SELECT CASE WHEN LinkToUpper IS NULL THEN Code ELSE LinkToUpper END " +
                            "                  FROM Customer WHERE Code = ? AND Firm = ? AND Type = ?) " +
                            " AND Firm = ? AND Type = ?";
                    pars.put("@Firm", String.valueOf(incomeParams.get_customerFirm()));
                    pars.put("@Type", String.valueOf(incomeParams.get_customerType()));
                }

                sqlArgs = pars.values().toArray(new String[pars.values().size()]);
                closeCursor(cursor);
                // A failure of this query is logged under the tag getOpalPriceList instead of
                // being thrown.
                try {
                    cursor = db.rawQuery(sqlQuery, sqlArgs);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "getOpalPriceList");
                }
                if (cursor.moveToFirst()) {
                    // A LinkToUpper match overwrites the caller's customer code, as in the SAOP
                    // lookup.
                    if (!incomeParams.get_customerCode().equals(cursor.getString(cursor.getColumnIndex("Code")))) {
                        incomeParams.set_customerCode(cursor.getString(cursor.getColumnIndex("Code")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("PriceList"))) {
                        customerPriceList = cursor.getInt(cursor.getColumnIndex("PriceList"));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("OpalPriceList"))) {
                        customerOpalPriceList = cursor.getString(cursor.getColumnIndex("OpalPriceList"));
                    }
                }


                String columnNamePrice = "Price1";
                sqlQuery = "SELECT Price1, Price2, Price3 " +
                        "FROM Products WHERE Code = ? AND Firm = ? AND Type = ? ";
                pars = new LinkedHashMap<String, String>();
                pars.put("@ProductCode", incomeParams.get_productCode());
                pars.put("@ProductFirm", String.valueOf(incomeParams.get_productFirm()));
                pars.put("@ProductType", String.valueOf(incomeParams.get_productType()));
                sqlArgs = pars.values().toArray(new String[pars.values().size()]);
                closeCursor(cursor);
                cursor = db.rawQuery(sqlQuery, sqlArgs);
                if (cursor.moveToFirst()) {
                    do {
                        // Privzeta cena artikla glede na cenik stranke
                        switch (customerPriceList == null ? 1 : customerPriceList) {
                            case 1:
                                columnNamePrice = "Price1";
                                break;
                            case 2:
                                columnNamePrice = "Price2";
                                break;
                            case 3:
                                columnNamePrice = "Price3";
                                break;
                        }
                        if (!cursor.isNull(cursor.getColumnIndex(columnNamePrice))) {
                            itemDefaultPrice = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex(columnNamePrice)));
                        }
                    } while (cursor.moveToNext());
                }

                // Prodajni ali nabavni cenik
                String selectedPriceList = "Sales";
                // Unlike the SAOP variant, there is no explicitly passed price list here. The
                // choice comes only from document setting 15167 or the document type, and defaults
                // to "Sales".
                if (incomeParams.get_docInfo() != null) {
                    selectedPriceList = getDocSetting(15167, incomeParams.get_docInfo()).getCValue(); // Ali je slučajno nastavljen prodajni ali nabavni cenik v nastavitvah dokumenta?

                    if (selectedPriceList == null || selectedPriceList.isEmpty()) {
                        // Ugotovimo, če je nabavni ali prodajni dokument
                        switch (incomeParams.get_docInfo().get_docType()) {
                            case 10001:
                            case 10011:
                                selectedPriceList = "Purchase";
                                break;
                            default:
                                selectedPriceList = "Sales";
                        }
                    }
                }

                if (selectedPriceList.equals("Purchase")) {
                    // Nabavni cenik
                    sqlQuery = "SELECT CValue FROM Variable " +
                            " WHERE Firm = ? AND Type = ? AND Name = ? ";
                    pars = new LinkedHashMap<String, String>();
                    pars.put("@Firm", String.valueOf(incomeParams.get_customerFirm()));
                    pars.put("@Type", String.valueOf(201));
                    pars.put("@Name", "CONNSETT_ERPAPIDEFAULTSUPPLIERPRICELIST");
                    sqlArgs = pars.values().toArray(new String[pars.values().size()]);
                    closeCursor(cursor);
                    cursor = db.rawQuery(sqlQuery, sqlArgs);
                    if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("CValue"))) {
                        selectedDefaultOpalPriceList = cursor.getString(cursor.getColumnIndex("CValue"));
                    }

                    // Cenik dobavitelja
                    result = getOpalPogodbeniCenik(incomeParams, customerOpalPriceList);
                } else {
                    // Prodajni cenik
                    sqlQuery = "SELECT CValue FROM Variable " +
                            " WHERE Firm = ? AND Type = ? AND Name = ? ";
                    pars = new LinkedHashMap<String, String>();
                    pars.put("@Firm", String.valueOf(incomeParams.get_customerFirm()));
                    pars.put("@Type", String.valueOf(201));
                    pars.put("@Name", "CONNSETT_ERPAPIDEFAULTPRICELIST");
                    sqlArgs = pars.values().toArray(new String[pars.values().size()]);
                    closeCursor(cursor);
                    cursor = db.rawQuery(sqlQuery, sqlArgs);
                    if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("CValue"))) {
                        selectedDefaultOpalPriceList = cursor.getString(cursor.getColumnIndex("CValue"));
                    }
                    // Prodajni cenik
                    result = getOpalPogodbeniCenik(incomeParams, customerOpalPriceList);
                }

                // Only discount1 is computed for OPAL, and it is looked up by the customer's OPAL
                // price list and the product code.
                if (result.get_discountType1() == null || !result.get_discountType1().equals("EXCLUDE_DISCOUNT")) {
                    // Ne upoštevamo višine popusta, če je nastavljen EXCLUDE_DISCOUNT
                    result.set_discount1(getOpalProductDiscount(customerOpalPriceList, incomeParams.get_productCode(), incomeParams.get_customerFirm(), incomeParams.get_dateTime()));
                }
            }
        } finally {
            closeCursor(cursor);
        }

        // Če v ceniku ni cene ali je enaka nič, uporabi ceno iz šifranta artiklov
        if (result.get_price() == null || result.get_price().compareTo(BigDecimal.ZERO) == 0) {
            if (itemDefaultPrice != null) {
                result.set_price(itemDefaultPrice);
            }
        }

        // Only the price and discount1 are defaulted to zero here. The other discount fields are
        // left as the price-list lookup set them.
        if (result.get_price() == null) {
            result.set_price(BigDecimal.ZERO);
        }

        if (result.get_discount1() == null) {
            result.set_discount1(BigDecimal.ZERO);
        }

        return result;
    }
}
