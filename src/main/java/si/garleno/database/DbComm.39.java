package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.domain.Warehouse;
import si.garleno.supportclasses.CommonFunctions;

/**
 * This class is responsible for communication with database. Tasks like: saving, retrieving and
 * editing are made here.
 */
public class DbComm {

    /**
     * Must be set before any query, because it is passed to DatabaseHelper.getInstance.
     */
    Context context;   //context of activity for which we need to open database

    //----------------------------------------------------------------------------------------------
    //  ARTICLES
    //----------------------------------------------------------------------------------------------
    /**
     * This function returns products to show in card view. Rules for this list:<br>
     * - only active products of the document's firm<br>
     * - if warehouse is sent, stock amount is displayed and products are grouped<br>
     * - if any filter is enabled it is applied<br>
     *
     * @param docInfo
     * @param head
     * @param myFilter
     * @return product collection
     */
    public List<Product> getProductsForCardView_v2(DocInfo docInfo, Head head, MyFilter myFilter) {
        // The result is never null: a list of products, or empty when nothing matches or an error
        // occurs.
        List<Product> retList = new ArrayList<Product>();
        Cursor cursor = null;

        //prepare where fields
        String whereStatement = "";
        // Values are bound to the "?" markers by position, in this map's insertion order, so each
        // key must be added in the same order as its "?" appears in the final SQL text. Reusing a
        // key replaces its value but keeps its first position, so it fills only one marker.
        LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<String, String>();
        List<String> whereArgsList = new ArrayList<String>();

        String havingStatement = "";
        String limitStatement = "";
        String groupByStatement = "";

        Warehouse wrh = getOrder().getWarehouseForOrderLookup(docInfo);
        // Stock columns and joins are only added when the warehouse has a code; a warehouse object
        // without one counts as no warehouse.
        boolean warehouseExists = wrh != null && wrh.get_code() != null;


        // A source warehouse on the head is the fallback location for stock when the lookup gives
        // no warehouse code.
        boolean warehouseTo = head.get_sourceWarehouseCode() != null;


        try {
            // -------------------------------------------------------------------------------------
            // create query
            // -------------------------------------------------------------------------------------
            //open DB
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Throwing here sends a missing database through the same log-and-return-empty path as
            // other errors.
            if(db == null) {
                throw new Exception("db object is null");
            }

            //decode document specs
            int fixedAssetFromSpec = getDocSetting(15142, docInfo).getIValue();

            //fixed assets
            if(fixedAssetFromSpec == 1) {
                whereArgsList.add(" P.FixedAsset = ? ");
                whereArgsMap.put("FixedAsset", String.valueOf(1));
            }

            if(whereArgsList.size() > 0) {
                whereStatement = join(whereArgsList, " AND ");
                whereStatement = " WHERE " + whereStatement;
            }

            //SQL QUERY
            //----------------------------------------------------------------------------------
            // SELECT
            //----------------------------------------------------------------------------------
            String sqlTxt = " SELECT "
                    + (warehouseExists || warehouseTo ? " SUM(S.ObjectAmount1) as StockAmount," : "")
                    + " P.Code, P.Firm, P.Type, P.Name_full, P.AddParam1, P.Unit1, P.Unit2, P.Pack, P.Tax, P.Price1, P.Price2, P.Price3, "
                    + " P.PriceMPC, P.Discount, P.Categ1, P.Categ2, P.Categ3, P.Categ4, P.Categ5, P.BookkeepingType, "
                    + " P.FixedAsset, P.FixedAssetSerial, P.AdrCategory, P.AdrCategoryAmountFactor, "
                    + " P.CustomField1, P.CustomField2, P.CustomField3, P.CustomField4, P.CustomField5, P.CustomField6, P.CustomField7, "
                    + " P.CustomField8, P.CustomField9, P.CustomField10, P.CustomField11, P.CustomField12, P.CustomField13, "
                    + " PP.Guid, T.DocumentIdent, T2.DocumentIdent as DocumentIdent2, "
                    + " P.BookkeepingType, Barcode.barcode, P.LotDateExpiresWarning, P.ComparisonCode "
                    + ((myFilter != null && myFilter.is_basketOnly()) ? ", SUM(Pos.Amount1) as PosAmount " : "");

            sqlTxt += " FROM Products P  "
                    + " LEFT JOIN ProductPhoto PP ON PP.code = P.Code AND PP.Type = P.Type AND PP.Firm = P.Firm AND PP.IsDefault = 1 "
                    + " LEFT JOIN Types T ON T.Type = P.Unit1 LEFT JOIN Types T2 ON T2.Type = P.Unit2";

            // add products barcode
            sqlTxt += " LEFT JOIN Barcode ON Barcode.Code = p.Code AND Barcode.Type = p.Type " +
                    "AND Barcode.Firm = p.Firm AND Barcode.BcType = ? AND Barcode.Status = ? ";
            // These values belong to the two markers in the Barcode join, which come before the
            // Stock and Position joins in the text.
            whereArgsMap.put("BcType", String.valueOf(10115));
            whereArgsMap.put("BcStatus", String.valueOf(1));

            //add stock table if warehouse is stored
            if(warehouseExists || warehouseTo) {
                // The stock conditions sit in the ON clause, so products without a stock row at
                // this location still appear, with a NULL StockAmount that is read as 0.
                sqlTxt += " LEFT JOIN Stock S ON S.ObjectFirm = P.Firm AND S.ObjectType = P.Type AND S.ObjectCode = P.Code AND S.Status = ? AND S.LocCode = ? ";

                // Added as status, then location, to match "S.Status = ? AND S.LocCode = ?".
                whereArgsMap.put("StockStatus", String.valueOf(1));
                if(warehouseExists) {
                    whereArgsMap.put("LocCode", docInfo.get_warehouseForViewStock().get_code());
                } else {
                    whereArgsMap.put("LocCode", head.get_sourceWarehouseCode());
                }
            }

            //----------------------------------------------------------------------------------
            // filter
            //----------------------------------------------------------------------------------
            if(myFilter != null) {

                //filter - assortment
                if(myFilter.get_assortment() != null && !myFilter.get_assortment().get_code().isEmpty()) {
                    // Although this is a LEFT JOIN, the oi conditions added to WHERE remove
                    // products that have no row for the selected assortment.
                    sqlTxt += " LEFT JOIN Object_Interconnections oi ON p.Code = oi.Curr_Code AND p.Firm = oi.Curr_Firm AND p.Type = oi.Curr_Type ";

                    whereArgsMap.put("AssortmentCode", myFilter.get_assortment().get_code());
                    whereArgsMap.put("AssortmentFirm", String.valueOf(myFilter.get_assortment().get_firm()));
                    whereArgsMap.put("AssortmentType", String.valueOf(myFilter.get_assortment().get_type()));

                    whereArgsList.add(" oi.Code = ? ");
                    whereArgsList.add(" oi.Firm = ? ");
                    whereArgsList.add(" oi.Type = ? ");
                }

                //filter categories
                if(myFilter.get_categFilter() != null) {
                    if (myFilter.get_categFilter().get_categ1() != null && !myFilter.get_categFilter().get_categ1().isEmpty()) {

                        whereArgsList.add(" p.Categ1 = ? ");
                        whereArgsMap.put("Categ1", myFilter.get_categFilter().get_categ1() );
                    }
                    if (myFilter.get_categFilter().get_categ2() != null && !myFilter.get_categFilter().get_categ2().isEmpty()) {
                        whereArgsList.add(" p.Categ2 = ? ");
                        whereArgsMap.put("Categ2", myFilter.get_categFilter().get_categ2() );
                    }
                    if (myFilter.get_categFilter().get_categ3() != null && !myFilter.get_categFilter().get_categ3().isEmpty()) {
                        whereArgsList.add(" p.Categ4 = ? ");
                        whereArgsMap.put("Categ3", myFilter.get_categFilter().get_categ3() );
                    }
                    if (myFilter.get_categFilter().get_categ4() != null && !myFilter.get_categFilter().get_categ4().isEmpty()) {
                        whereArgsList.add(" p.Categ5 = ? ");
                        whereArgsMap.put("Categ4", myFilter.get_categFilter().get_categ4() );
                    }
                }


                //filter - basket
                if(myFilter.is_basketOnly()) {
                    // Head is matched in the ON clause, so only positions of this document are
                    // joined; HAVING SUM(Pos.Amount1) > 0 then keeps products already in it.
                    sqlTxt += " LEFT JOIN Position Pos ON Pos.Code = P.Code "
                            + " AND Pos.Firm = P.Firm "
                            + " AND Pos.Type = P.Type "
                            + " AND Pos.Head = ?";

                    whereArgsMap.put("PositionHead", head.get_head());

                    //add basket condition
                    havingStatement += " SUM(Pos.Amount1) > 0";
                }

                //filter - show only positive amounts
                if(myFilter.is_showOnlyPositiveAmounts()) {
                    // This applies to single stock rows before grouping. Because it is in WHERE,
                    // it also drops products that have no stock row at all.
                    whereArgsList.add(" S.ObjectAmount1 > ? ");
                    whereArgsMap.put("S.ObjectAmount1", String.valueOf(0));
                }

                //filter - code, NameFull, Barcode, FixedAssetSerial
                if (myFilter.get_searchText() != null && !myFilter.get_searchText().isEmpty()) {
                    // Lowercasing the clause only changes identifiers and keywords, which SQLite
                    // reads without regard to case.
                    whereArgsList.add((" ("
                            + "p.Code like ?"
                            + " OR p.Name_full like ?"
                            + " OR Barcode.barcode like ?"
                            + " OR p.FixedAssetSerial like ?"
                            + ") ").toLowerCase());
                    // The text is wrapped for a substring match, e.g. "ab" becomes "%ab%". Any %
                    // or _ typed by the user also acts as a wildcard.
                    String searchPattern = "%" + myFilter.get_searchText().toLowerCase() + "%";
                    whereArgsMap.put("SearchCode", searchPattern);
                    whereArgsMap.put("SearchNameFull", searchPattern);
                    whereArgsMap.put("SearchBarcode", searchPattern);
                    whereArgsMap.put("SearchFixedAssetSerial", searchPattern);
                }

                //filter - search for fixed assets
                if(myFilter.is_fixedAssetsOnly() == true) {

                    whereArgsList.add(" p.FixedAsset = ? ");
                    whereArgsMap.put("FixedAsset", String.valueOf(1));
                }

                //limit
                if(myFilter.get_limitResult() != null) {
                    // LIMIT and OFFSET are appended as text, not bound. OFFSET is only added after
                    // LIMIT, because SQLite only accepts OFFSET as part of a LIMIT clause.
                    limitStatement = " LIMIT " + myFilter.get_limitResult();

                    if(myFilter.get_offsetResult() != null) {
                        limitStatement += " OFFSET " + myFilter.get_offsetResult();
                    }
                }
            }

            //----------------------------------------------------------------------------------
            // where statement
            //----------------------------------------------------------------------------------
            whereArgsList.add(" P.Firm = ? AND P.Status = ?");
            // Firm and status are always required, so the WHERE clause is never empty from here
            // on.
            whereArgsMap.put("Firm", String.valueOf(docInfo.get_firm()));
            whereArgsMap.put("Status", String.valueOf(1));

            if(whereArgsList.size() > 0) {
                whereStatement = join(whereArgsList, " AND ");
                whereStatement = " WHERE " + whereStatement;
            }

            //----------------------------------------------------------------------------------
            // group by statement
            //----------------------------------------------------------------------------------
            if(warehouseExists || warehouseTo) {
                // Every selected non-aggregated column is listed, so SUM(S.ObjectAmount1) adds up
                // the stock rows per product. Each distinct barcode or photo still gives its own
                // row.
                groupByStatement = " GROUP BY P.Code, P.Firm, P.Type, P.Name_full, P.AddParam1, P.Unit1, P.Unit2, P.Pack, P.Tax, P.Price1, P.Price2, P.Price3, "
                        + " P.PriceMPC, P.Discount, P.Categ1, P.Categ2, P.Categ3, P.Categ4, P.Categ5, P.BookkeepingType, "
                        + " P.FixedAsset, P.FixedAssetSerial, P.AdrCategory, P.AdrCategoryAmountFactor, "
                        + " P.CustomField1, P.CustomField2, P.CustomField3, P.CustomField4, P.CustomField5, P.CustomField6, P.CustomField7, "
                        + " P.CustomField8, P.CustomField9, P.CustomField10, P.CustomField11, P.CustomField12, P.CustomField13, "
                        + " PP.Guid, T.DocumentIdent, T2.DocumentIdent, P.BookkeepingType, Barcode.barcode,"
                        + " P.LotDateExpiresWarning, P.ComparisonCode ";
            }

            //having
            if(!havingStatement.isEmpty()) {
                havingStatement = " HAVING " + havingStatement;
            }

            //----------------------------------------------------------------------------------
            // fill string
            //----------------------------------------------------------------------------------
            sqlTxt += whereStatement + groupByStatement + havingStatement + limitStatement;

            // The map's values in insertion order become the bind array; its length must equal the
            // number of "?" markers in sqlTxt.
            String[] whereArgsString = whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]);

            // create query and execute query
            cursor = db.rawQuery(sqlTxt, whereArgsString);

            //
            // process query result
            //
            if (cursor.moveToFirst()) {
                do {
                    Product p = new Product();

                    p.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    p.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    p.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    p.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                    p.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));

                    // getInt cannot report NULL, so nullable integer columns are checked first and
                    // kept as null.
                    p.set_unitType(cursor.isNull(cursor.getColumnIndex("Unit1")) ? null : cursor.getInt(cursor.getColumnIndex("Unit1")));
                    p.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
                    p.set_packUnitType(cursor.isNull(cursor.getColumnIndex("Unit2")) ? null : cursor.getInt(cursor.getColumnIndex("Unit2")));
                    p.set_packUnitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent2")));

                    // A missing pack defaults to 1, so multiplying by it leaves amounts unchanged.
                    // Missing tax, prices and discount default to 0.
                    p.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
                    p.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax"))));
                    p.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price1"))));
                    p.set_price2(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price2"))));
                    p.set_price3(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price3")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price3"))));
                    p.set_priceMpc(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("PriceMPC")) == null ? "0" : cursor.getString(cursor.getColumnIndex("PriceMPC"))));
                    p.set_discount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Discount"))));

                    p.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
                    p.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
                    p.set_categ3(cursor.getString(cursor.getColumnIndex("Categ3")));
                    p.set_categ4(cursor.getString(cursor.getColumnIndex("Categ4")));
                    p.set_categ5(cursor.getString(cursor.getColumnIndex("Categ5")));
                    p.set_defaultBarcode(cursor.isNull(cursor.getColumnIndex("BarCode")) ? null : cursor.getString(cursor.getColumnIndex("BarCode")));

                    p.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));
                    p.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
                    p.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));

                    p.set_adrCategory(cursor.isNull(cursor.getColumnIndex("AdrCategory")) ? null :  cursor.getInt(cursor.getColumnIndex("AdrCategory")));
                    // A missing factor defaults to 1 for the same reason as the pack.
                    p.set_adrCategoryAmountFactor(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor")) == null ? "1" : cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor"))));

                    p.set_customField1(cursor.isNull(cursor.getColumnIndex("CustomField1")) ? null : cursor.getString(cursor.getColumnIndex("CustomField1")));
                    p.set_customField2(cursor.isNull(cursor.getColumnIndex("CustomField2")) ? null : cursor.getString(cursor.getColumnIndex("CustomField2")));
                    p.set_customField3(cursor.isNull(cursor.getColumnIndex("CustomField3")) ? null : cursor.getString(cursor.getColumnIndex("CustomField3")));
                    p.set_customField4(cursor.isNull(cursor.getColumnIndex("CustomField4")) ? null : cursor.getString(cursor.getColumnIndex("CustomField4")));
                    p.set_customField5(cursor.isNull(cursor.getColumnIndex("CustomField5")) ? null : cursor.getString(cursor.getColumnIndex("CustomField5")));
                    p.set_customField6(cursor.isNull(cursor.getColumnIndex("CustomField6")) ? null : cursor.getString(cursor.getColumnIndex("CustomField6")));
                    p.set_customField7(cursor.isNull(cursor.getColumnIndex("CustomField7")) ? null : cursor.getString(cursor.getColumnIndex("CustomField7")));
                    p.set_customField8(cursor.isNull(cursor.getColumnIndex("CustomField8")) ? null : cursor.getString(cursor.getColumnIndex("CustomField8")));

                    p.set_customField9(cursor.isNull(cursor.getColumnIndex("CustomField9")) ? null : cursor.getString(cursor.getColumnIndex("CustomField9")));
                    p.set_customField10(cursor.isNull(cursor.getColumnIndex("CustomField10")) ? null : cursor.getString(cursor.getColumnIndex("CustomField10")));
                    p.set_customField11(cursor.isNull(cursor.getColumnIndex("CustomField11")) ? null : cursor.getString(cursor.getColumnIndex("CustomField11")));
                    p.set_customField12(cursor.isNull(cursor.getColumnIndex("CustomField12")) ? null : cursor.getString(cursor.getColumnIndex("CustomField12")));
                    p.set_customField13(cursor.isNull(cursor.getColumnIndex("CustomField13")) ? null : cursor.getString(cursor.getColumnIndex("CustomField13")));

                    p.set_photoGUID(cursor.isNull(cursor.getColumnIndex("Guid")) ? null : cursor.getString(cursor.getColumnIndex("Guid")));
                    p.set_lotDateExpiresWarning(cursor.getInt(cursor.getColumnIndex("LotDateExpiresWarning")));
                    p.set_comparisonCode(cursor.isNull(cursor.getColumnIndex("ComparisonCode")) ? null : cursor.getString(cursor.getColumnIndex("ComparisonCode")));

                    if(warehouseExists || warehouseTo) {
                        // StockAmount exists only when the stock join was added, so it is read
                        // under the same condition as the SELECT.
                        p.set_stockAmount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("StockAmount")) == null ? "0" : cursor.getString(cursor.getColumnIndex("StockAmount"))));
                    }

                    retList.add(p);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure is logged and turned into an empty list, so callers cannot tell an error
            // from a search with no matches.
            CommonFunctions.crashlyticsLog(e, "getProductsForCardView");
            retList = new ArrayList<Product>();
        } finally {
            // Runs on success and on failure, and also when cursor is still null because an error
            // came before the query.
            closeCursor(cursor);
        }

        return retList;
    }
}
