package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.Customer;
import si.garleno.domain.Head;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Read queries against the local product tables. Each call opens the readable database through
 * DatabaseHelper.getInstance(context), so context must be set before any method is used.
 */
public class DbComm {

    Context context;

    //region GET INFO

    public List<Product> getProductsForAssortmentCategoryFiltered(MyFilter myFiler) {

        // Builds one query from the filter: the Barcode join, optional assortment, category,
        // search and fixed-asset conditions, the firm condition, then ordering and an optional
        // limit.
        List<Product> returnProducts = new ArrayList<>();

        // When the helper gives no database, the method returns an empty list.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        List<String> parsedWhereStatements = new ArrayList<>();
        List<String> fullWhereStatement = new ArrayList<>();
        String finalWhereStatement = "";
        String filterParamLimit = "";

        if (db != null) {
            try {

                // COALESCE turns units without a Types row into empty titles instead of null.
                String query = " SELECT " +
                        "p.Code, " +
                        "p.Firm, " +
                        "p.Type, " +
                        "p.Name_full, " +
                        "p.Price1, " +
                        "p.Unit1, " +
                        "p.Unit2, " +
                        "p.AddParam4, " +
                        "p.Tax, " +
                        "p.Pack, " +
                        "p.Pack2, " +
                        " p.Categ1, " +
                        "p.Categ2, " +
                        " p.BookkeepingType, " +
                        "p.FixedAsset, " +
                        "p.FixedAssetSerial, " +
                        "p.AdrCategory, " +
                        "p.AdrCategoryAmountFactor, " +
                        "Barcode.barcode," +
                        " p.CustomField1, " +
                        " p.CustomField2, " +
                        " p.CustomField3, " +
                        " p.CustomField4, " +
                        " p.CustomField5, " +
                        " p.CustomField6, " +
                        " p.CustomField7, " +
                        " p.CustomField8, " +
                        " p.CustomField9, " +
                        " p.CustomField10, " +
                        " p.CustomField11, " +
                        " p.CustomField12, " +
                        " p.CustomField13, " +
                        " COALESCE(t1.DocumentIdent, '') as DocumentIdent, " +
                        " COALESCE(t2.DocumentIdent, '') as DocumentIdent2 " +
                        " FROM Products p " +
                        " LEFT JOIN Types t1 ON t1.Type = p.Unit1 " +
                        " LEFT JOIN Types t2 ON t2.Type = p.Unit2 ";
                // The BcType and Status conditions sit in ON rather than WHERE, so a product with
                // no such barcode still appears, with a null barcode. A product with several
                // matching barcode rows appears once per row.
                query += " LEFT JOIN Barcode ON Barcode.Code = p.Code AND Barcode.Type = p.Type AND Barcode.Firm = p.Firm AND Barcode.BcType = ? AND Barcode.Status = ? ";

                // parameter order must follow the order of the placeholders in the query
                LinkedHashMap<String, String> filterParameters = new LinkedHashMap<>();

                // These two come first because the Barcode join placeholders precede every WHERE
                // placeholder in the query text.
                filterParameters.put("BcType", String.valueOf(10115));
                filterParameters.put("Status", String.valueOf(1));

                if (myFiler != null) {
                    if (myFiler.get_assortment() != null && !myFiler.get_assortment().get_code().isEmpty()) {
                        query += " LEFT JOIN Object_Interconnections oi ON p.Code = oi.Curr_Code AND p.Firm = oi.Curr_Firm AND p.Type = oi.Curr_Type ";

                        filterParameters.put("AssortmentCode", myFiler.get_assortment().get_code());
                        filterParameters.put("AssortmentFirm", String.valueOf(myFiler.get_assortment().get_firm()));
                        filterParameters.put("AssortmentType", String.valueOf(myFiler.get_assortment().get_type()));

                        // The join is LEFT, but these equalities fail on the NULLs of an unmatched
                        // row, so only products linked to the assortment remain. get_code() must
                        // be non-null, since isEmpty() is called on it.
                        parsedWhereStatements.add(" oi.Code = ? ");
                        parsedWhereStatements.add(" oi.Firm = ? ");
                        parsedWhereStatements.add(" oi.Type = ? ");
                    }

                    if (myFiler.get_categFilter() != null) {
                        if (myFiler.get_categFilter().get_categ1() != null && !myFiler.get_categFilter().get_categ1().isEmpty()) {
                            parsedWhereStatements.add(" p.Categ1 = ? ");
                            filterParameters.put("Categ1", myFiler.get_categFilter().get_categ1());
                        }
                        if (myFiler.get_categFilter().get_categ2() != null && !myFiler.get_categFilter().get_categ2().isEmpty()) {
                            parsedWhereStatements.add(" p.Categ2 = ? ");
                            filterParameters.put("Categ2", myFiler.get_categFilter().get_categ2());
                        }
                        if (myFiler.get_categFilter().get_categ3() != null && !myFiler.get_categFilter().get_categ3().isEmpty()) {
                            parsedWhereStatements.add(" p.Categ4 = ? ");
                            filterParameters.put("Categ3", myFiler.get_categFilter().get_categ3());
                        }
                        if (myFiler.get_categFilter().get_categ4() != null && !myFiler.get_categFilter().get_categ4().isEmpty()) {
                            parsedWhereStatements.add(" p.Categ5 = ? ");
                            filterParameters.put("Categ4", myFiler.get_categFilter().get_categ4());
                        }
                    }

                    if (myFiler.get_searchText() != null && !myFiler.get_searchText().isEmpty()) {
                        // search text is bound as a lower-cased pattern
                        String searchPattern = ("%" + myFiler.get_searchText() + "%").toLowerCase();
                        parsedWhereStatements.add(" (p.Code like ? " +
                                "OR p.Name_full like ?" +
                                " OR Barcode.barcode like ?" +
                                " OR p.FixedAssetSerial like ?) ");
                        // Four separate keys carry the same pattern because the clause has four
                        // placeholders. Reusing one key would leave three of them unbound.
                        filterParameters.put("SearchCode", searchPattern);
                        filterParameters.put("SearchName", searchPattern);
                        filterParameters.put("SearchBarcode", searchPattern);
                        filterParameters.put("SearchSerial", searchPattern);
                    }

                    if (myFiler.is_fixedAssetsOnly()) {
                        parsedWhereStatements.add(" p.FixedAsset = ? ");
                        filterParameters.put("FixedAsset", String.valueOf(1));
                    }

                    // The firm condition is added whenever a filter is given, even when no other
                    // filter applies.
                    parsedWhereStatements.add(" p.Firm = ? ");
                    filterParameters.put("Firm", String.valueOf(myFiler.get_firm()));

                    // The limit is appended as text after ORDER BY, the position SQLite requires.
                    if (myFiler.get_limitResult() != null)
                        filterParamLimit = " LIMIT " + myFiler.get_limitResult();
                }

                // With no conditions the query has no WHERE clause and returns every product.
                if (parsedWhereStatements.size() > 0) {
                    String tmpQueryPartJoined = join(parsedWhereStatements, " AND ");
                    finalWhereStatement = " WHERE " + tmpQueryPartJoined;
                }

                String orderByValue = "";
                // Only 0, 1 and 2 choose a sort column.
                switch (myFiler.get_orderByValue()) {
                    case 0: {
                        orderByValue = "p.Code";
                        break;
                    }
                    case 1: {
                        // UNICODE is a collation Android registers for SQLite, so names sort by
                        // Unicode rules rather than raw byte order.
                        orderByValue = "p.Name_full COLLATE UNICODE";
                        break;
                    }
                    case 2: {
                        orderByValue = "Barcode.barcode";
                        break;
                    }
                }

                String orderClause = " ORDER BY " + orderByValue +
                        (myFiler.is_orderByAsc() ? " ASC " : " DESC ");

                query += finalWhereStatement + orderClause + filterParamLimit;

                // LinkedHashMap returns values in insertion order, and they are bound to the "?"
                // placeholders by position. Every put must therefore happen in the same order its
                // placeholder appears in the final SQL. Keys must also be unique: a second put
                // with an existing key replaces the value in its old slot, and the query ends up
                // with one bound value too few.
                String[] filterParametersArr = filterParameters.values().toArray(new String[filterParameters.values().size()]);


                Cursor cursor = db.rawQuery(query, filterParametersArr);
                while (cursor.moveToNext()) {
                    Product tmpProduct = new Product();
                    tmpProduct.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    tmpProduct.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    tmpProduct.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    tmpProduct.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                    // Missing price and tax read as 0 and missing pack sizes as 1, so these
                    // BigDecimal fields are never set from a null string.
                    tmpProduct.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price1"))));
                    // isNull is checked first because getInt returns a plain int and cannot report
                    // a NULL unit as null.
                    tmpProduct.set_unitType(cursor.isNull(cursor.getColumnIndex("Unit1")) ? null : cursor.getInt(cursor.getColumnIndex("Unit1")));
                    tmpProduct.set_packUnitType(cursor.isNull(cursor.getColumnIndex("Unit2")) ? null : cursor.getInt(cursor.getColumnIndex("Unit2")));
                    tmpProduct.set_addParam4(cursor.getString(cursor.getColumnIndex("AddParam4")));
                    tmpProduct.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax"))));
                    tmpProduct.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
                    tmpProduct.set_productPack2(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack2")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack2"))));
                    tmpProduct.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
                    tmpProduct.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
                    tmpProduct.set_defaultBarcode(cursor.getString(cursor.getColumnIndex("BarCode")));
                    tmpProduct.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));
                    // A NULL FixedAsset is read through getInt and so never becomes null here.
                    tmpProduct.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
                    tmpProduct.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));
                    tmpProduct.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
                    tmpProduct.set_packUnitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent2")));
                    tmpProduct.set_adrCategory(cursor.isNull(cursor.getColumnIndex("AdrCategory")) ? null : cursor.getInt(cursor.getColumnIndex("AdrCategory")));
                    tmpProduct.set_adrCategoryAmountFactor(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor")) == null ? "1" : cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor"))));
                    tmpProduct.set_customField1(cursor.isNull(cursor.getColumnIndex("CustomField1")) ? null : cursor.getString(cursor.getColumnIndex("CustomField1")));
                    tmpProduct.set_customField2(cursor.isNull(cursor.getColumnIndex("CustomField2")) ? null : cursor.getString(cursor.getColumnIndex("CustomField2")));
                    tmpProduct.set_customField3(cursor.isNull(cursor.getColumnIndex("CustomField3")) ? null : cursor.getString(cursor.getColumnIndex("CustomField3")));
                    tmpProduct.set_customField4(cursor.isNull(cursor.getColumnIndex("CustomField4")) ? null : cursor.getString(cursor.getColumnIndex("CustomField4")));
                    tmpProduct.set_customField5(cursor.isNull(cursor.getColumnIndex("CustomField5")) ? null : cursor.getString(cursor.getColumnIndex("CustomField5")));
                    tmpProduct.set_customField6(cursor.isNull(cursor.getColumnIndex("CustomField6")) ? null : cursor.getString(cursor.getColumnIndex("CustomField6")));
                    tmpProduct.set_customField7(cursor.isNull(cursor.getColumnIndex("CustomField7")) ? null : cursor.getString(cursor.getColumnIndex("CustomField7")));
                    tmpProduct.set_customField8(cursor.isNull(cursor.getColumnIndex("CustomField8")) ? null : cursor.getString(cursor.getColumnIndex("CustomField8")));
                    tmpProduct.set_customField9(cursor.isNull(cursor.getColumnIndex("CustomField9")) ? null : cursor.getString(cursor.getColumnIndex("CustomField9")));
                    tmpProduct.set_customField10(cursor.isNull(cursor.getColumnIndex("CustomField10")) ? null : cursor.getString(cursor.getColumnIndex("CustomField10")));
                    tmpProduct.set_customField11(cursor.isNull(cursor.getColumnIndex("CustomField11")) ? null : cursor.getString(cursor.getColumnIndex("CustomField11")));
                    tmpProduct.set_customField12(cursor.isNull(cursor.getColumnIndex("CustomField12")) ? null : cursor.getString(cursor.getColumnIndex("CustomField12")));
                    tmpProduct.set_customField13(cursor.isNull(cursor.getColumnIndex("CustomField13")) ? null : cursor.getString(cursor.getColumnIndex("CustomField13")));
                    returnProducts.add(tmpProduct);
                }

                cursor.close();

            } catch (Exception ex) {
                // The exception is logged and the method returns whatever rows were added before
                // it, possibly none.
                CommonFunctions.crashlyticsLog(ex, "getProductsForAssortmentCategoryFiltered");
            }
        }

        return returnProducts;
    }

    /**
     * Returns the number of products for the head's firm. It returns 0 when head or the database
     * is null, when no row comes back, or when the query throws.
     */
    public int getCountProducts(Head head) {

        List<Product> returnProducts = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        List<String> parsedWhereStatements = new ArrayList<>();

        if (db != null && head != null) {
            try {

                // COUNT(Code) skips rows whose Code is NULL.
                String query = " SELECT COUNT(Code) FROM Products p WHERE Firm = ? ";

                Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(head.get_firm())});
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    cursor.close();
                    return count;
                }
                cursor.close();

            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "getCountProducts");
            }
        }

        return 0;
    }

    public List<Product> getServiceFixedAssetsForAssortmentCategoryFiltered(MyFilter myFiler, Customer customer) {

        // Lists products held in stock at the customer's location, with the same assortment,
        // category, search and fixed-asset options as the unfiltered product list. There is no
        // ORDER BY and no LIMIT, so row order is whatever SQLite produces.
        List<Product> returnProducts = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        List<String> parsedWhereStatements = new ArrayList<>();

        String finalWhereStatement = "";

        if (db != null) {
            try {

                String query = " SELECT " +
                        "p.Code, " +
                        "p.Firm, " +
                        "p.Type, " +
                        "p.Name_full, " +
                        "p.Price1, " +
                        "p.Unit1, " +
                        "p.Unit2, " +
                        "p.AddParam4, " +
                        "p.Tax, " +
                        "p.Pack, " +
                        " p.BookkeepingType, " +
                        "p.FixedAsset, " +
                        "p.FixedAssetSerial, " +
                        "Barcode.barcode" +
                        " FROM Products p ";
                query += " LEFT JOIN Barcode ON Barcode.Code = p.Code AND Barcode.Type = p.Type AND Barcode.Firm = p.Firm AND Barcode.BcType = ? AND Barcode.Status = ? ";

                // parameter order must follow the order of the placeholders in the query
                LinkedHashMap<String, String> filterParameters = new LinkedHashMap<>();

                filterParameters.put("BcType", String.valueOf(10115));
                filterParameters.put("Status", String.valueOf(1));

                // Having no placeholders, this join can sit after the Barcode parameters without
                // shifting them.
                query += " LEFT JOIN Stock s ON s.ObjectCode = p.Code AND s.ObjectType = p.Type AND s.ObjectFirm = p.Firm ";

                if (myFiler != null) {
                    if (myFiler.get_assortment() != null && !myFiler.get_assortment().get_code().isEmpty()) {
                        query += " LEFT JOIN Object_Interconnections oi ON p.Code = oi.Curr_Code AND p.Firm = oi.Curr_Firm AND p.Type = oi.Curr_Type ";

                        filterParameters.put("AssortmentCode", myFiler.get_assortment().get_code());
                        filterParameters.put("AssortmentFirm", String.valueOf(myFiler.get_assortment().get_firm()));
                        filterParameters.put("AssortmentType", String.valueOf(myFiler.get_assortment().get_type()));

                        parsedWhereStatements.add(" oi.Code = ? ");
                        parsedWhereStatements.add(" oi.Firm = ? ");
                        parsedWhereStatements.add(" oi.Type = ? ");

                    }

                    if (myFiler.get_categFilter() != null) {
                        if (myFiler.get_categFilter().get_categ1() != null && !myFiler.get_categFilter().get_categ1().isEmpty()) {
                            parsedWhereStatements.add(" p.Categ1 = ? ");
                            filterParameters.put("Categ1", myFiler.get_categFilter().get_categ1());
                        }
                        if (myFiler.get_categFilter().get_categ2() != null && !myFiler.get_categFilter().get_categ2().isEmpty()) {
                            parsedWhereStatements.add(" p.Categ2 = ? ");
                            filterParameters.put("Categ2", myFiler.get_categFilter().get_categ2());
                        }
                        if (myFiler.get_categFilter().get_categ3() != null && !myFiler.get_categFilter().get_categ3().isEmpty()) {
                            parsedWhereStatements.add(" p.Categ4 = ? ");
                            filterParameters.put("Categ3", myFiler.get_categFilter().get_categ3());
                        }
                        if (myFiler.get_categFilter().get_categ4() != null && !myFiler.get_categFilter().get_categ4().isEmpty()) {
                            parsedWhereStatements.add(" p.Categ5 = ? ");
                            filterParameters.put("Categ4", myFiler.get_categFilter().get_categ4());
                        }
                    }

                    if (myFiler.get_searchText() != null && !myFiler.get_searchText().isEmpty()) {
                        // search text is bound as an upper-cased pattern
                        String searchPattern = "%" + myFiler.get_searchText().toUpperCase() + "%";
                        // Both the columns and the pattern are upper-cased, so for letters UPPER
                        // converts, matching does not depend on how they were typed. "%" and "_"
                        // in the text still act as wildcards.
                        parsedWhereStatements.add(" (UPPER(p.Code) like ? " +
                                "OR UPPER(p.Name_full) like ?" +
                                " OR UPPER(Barcode.barcode) like ?" +
                                " OR UPPER(p.FixedAssetSerial) like ?) ");
                        filterParameters.put("SearchCode", searchPattern);
                        filterParameters.put("SearchName", searchPattern);
                        filterParameters.put("SearchBarcode", searchPattern);
                        filterParameters.put("SearchSerial", searchPattern);
                    }

                    // Only this condition's "?" is bound; firm, type and the two constants are
                    // written into the text. LocCode is therefore the only value put for it, and
                    // it must be put before FixedAsset. Rows pass only with stock status 1 and
                    // ObjectAmount1 above 0 at the customer's location. Like the assortment
                    // filter, this turns the LEFT JOIN on Stock into a required match. A product
                    // with several qualifying stock rows appears more than once.
                    parsedWhereStatements.add(" s.Status = " + String.valueOf(1) + " AND s.LocCode = ? AND s.LocFirm = " + customer.get_firm() + " AND s.LocType = " + customer.get_type() + " AND s.ObjectAmount1 > " + String.valueOf(0) + " ");
                    filterParameters.put("LocCode", String.valueOf(customer.get_code()));

                    if (myFiler.is_fixedAssetsOnly()) {
                        parsedWhereStatements.add(" p.FixedAsset = ? ");
                        filterParameters.put("FixedAsset", String.valueOf(1));
                    }
                }

                if (parsedWhereStatements.size() > 0) {
                    String tmpQueryPartJoined = join(parsedWhereStatements, " AND ");
                    finalWhereStatement = " WHERE " + tmpQueryPartJoined;
                }

                query += finalWhereStatement;

                String[] filterParametersArr = filterParameters.values().toArray(new String[filterParameters.values().size()]);

                Cursor cursor = db.rawQuery(query, filterParametersArr);
                while (cursor.moveToNext()) {
                    Product tmpProduct = new Product();
                    tmpProduct.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    tmpProduct.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    tmpProduct.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    tmpProduct.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                    tmpProduct.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price1"))));
                    tmpProduct.set_unitType(cursor.isNull(cursor.getColumnIndex("Unit1")) ? null : cursor.getInt(cursor.getColumnIndex("Unit1")));
                    tmpProduct.set_packUnitType(cursor.isNull(cursor.getColumnIndex("Unit2")) ? null : cursor.getInt(cursor.getColumnIndex("Unit2")));
                    tmpProduct.set_addParam4(cursor.getString(cursor.getColumnIndex("AddParam4")));
                    tmpProduct.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax"))));
                    tmpProduct.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
                    tmpProduct.set_defaultBarcode(cursor.getString(cursor.getColumnIndex("BarCode")));
                    tmpProduct.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));
                    tmpProduct.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
                    tmpProduct.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));
                    returnProducts.add(tmpProduct);
                }

                cursor.close();

            } catch (Exception ex) {
                // As above, an exception leaves the list with only the rows read before it.
                CommonFunctions.crashlyticsLog(ex, "getServiceFixedAssetsForAssortmentCategoryFiltered");
            }
        }

        return returnProducts;
    }

    //endregion

}
