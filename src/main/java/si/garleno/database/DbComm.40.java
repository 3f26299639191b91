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
 * Reads product lists from the local database. context is only used to reach the shared
 * DatabaseHelper instance.
 */
public class DbComm {

    Context context;

    /**
     * Builds one SELECT over active Products of the document's firm, with optional stock sums and
     * filters, and returns one Product per result row. The result is never null. On error it is
     * empty, and the cursor is always closed.
     */
    public List<Product> getProductsForCardView_v3(DocInfo docInfo, Head head, MyFilter myFilter){

        List<Product> retList = new ArrayList<>();

        Cursor cursor = null;
        // query arguments, bound to the placeholders in insertion order
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        String sql = "";
        List<String> whereClause = new ArrayList<>();
        String filterConditions = "";
        String having = "";
        String limit = "";
        String groupBy = "";

        boolean useWarehouseCode = false;

        // The stock-view warehouse is used only when the order lookup yields a warehouse with a
        // code.
        Warehouse lookupWarehouse = getOrder().getWarehouseForOrderLookup(docInfo);
        if (lookupWarehouse != null && lookupWarehouse.get_code() != null) {
            useWarehouseCode = true;
        }

        boolean sourceWarehouseCodeAvailable = false;
        // An empty source code still counts as available here, so the Stock join is added in that
        // case too.
        if (head.get_sourceWarehouseCode() != null) sourceWarehouseCodeAvailable = true;

        boolean useWarehousesStockLimits = false;
        // Doc setting 15190 equal to 1 adds separate issue and receive warehouse stock columns.
        if (getDocSetting(15190, docInfo).getIValue() == 1) {
            useWarehousesStockLimits = true;
        }

        try {
            SQLiteDatabase db;

            db = DatabaseHelper.getInstance(context).getWritableDatabase();
            // Throwing here sends a missing database down the same catch path as a query error.
            if (db == null) throw new Exception("db object is null");

            // warehouse whose stock is shown as StockAmount
            String localWarehouse;

            // This picks the warehouse whose stock fills StockAmount. With a lookup warehouse it
            // is docInfo's stock-view warehouse, not lookupWarehouse itself. Otherwise doc types
            // 10001 and 10011 use the destination warehouse and every other type uses the source
            // warehouse.
            if (useWarehouseCode){
                localWarehouse = docInfo.get_warehouseForViewStock().get_code();
            }else{
                if (docInfo.get_docType() == 10001 || docInfo.get_docType() == 10011){
                    localWarehouse = head.get_destinationWarehouseCode();
                }else {
                    localWarehouse = head.get_sourceWarehouseCode();
                }
            }

            sql = " SELECT ";
            // Doc setting 15142 equal to 1 restricts the list to fixed assets regardless of
            // myFilter.
            if (getDocSetting(15142, docInfo).getIValue() == 1) {
                whereClause.add(" P.FixedAsset = ? ");
                map.put("FixedAsset", String.valueOf(1));
            }
            if (whereClause.size() > 0) {
                String strJoinWhereClause = join(whereClause, " AND ");
                filterConditions = " WHERE " + strJoinWhereClause;
            }
            // Each SUM names a Stock alias that exists only when the matching LEFT JOIN below is
            // added. Its condition must stay in step with that join, or SQLite fails on an unknown
            // column. A single space is emitted when a sum is left out, so the column list still
            // joins up.
            sql += ((useWarehouseCode || sourceWarehouseCodeAvailable) ? " SUM(S.ObjectAmount1) as StockAmount, " : " ") +
                    ((useWarehousesStockLimits && head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals("") && !head.get_sourceWarehouseCode().equals(localWarehouse)) ? " SUM(StockIssueWarehouse.ObjectAmount1) as StockIssueWarehouseAmount, " : " ") +
                    ((useWarehousesStockLimits && head.get_destinationWarehouseCode() != null && !head.get_destinationWarehouseCode().equals("") && (
                            (localWarehouse != null && !localWarehouse.equals(head.get_destinationWarehouseCode())) || (head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals(head.get_destinationWarehouseCode())) )
                    ) ? " SUM(StockReceiveWarehouse.ObjectAmount1) as StockReceiveWarehouseAmount, " : " ") +
                    " P.Code, P.Firm, P.Type, P.Name_full, P.AddParam1, P.Unit1, P.Unit2, P.Pack, P.Tax, P.Price1, P.Price2, P.Price3,  P.PriceMPC, P.Discount, P.Categ1, P.Categ2, P.Categ3, P.Categ4, P.Categ5, P.BookkeepingType,  P.FixedAsset, P.FixedAssetSerial, P.AdrCategory, P.AdrCategoryAmountFactor,  P.CustomField1, P.CustomField2, P.CustomField3, P.CustomField4, P.CustomField5, P.CustomField6, P.CustomField7,  P.CustomField8, P.CustomField9, P.CustomField10, P.CustomField11, P.CustomField12, P.CustomField13,  PP.Guid, T.DocumentIdent, T2.DocumentIdent as DocumentIdent2, " +
                    " P.BookkeepingType, Barcode.barcode, P.LotDateExpiresWarning, P.ComparisonCode " +
                    ((myFilter != null && myFilter.is_basketOnly()) ? ", SUM(Pos.Amount1) as PosAmount " : "");

            sql += " FROM Products P  " +
                    " LEFT JOIN ProductPhoto PP ON PP.code = P.Code AND PP.Type = P.Type AND PP.Firm = P.Firm AND PP.IsDefault = 1 ";
            sql += " LEFT JOIN Types T ON T.Type = P.Unit1";
            sql += " LEFT JOIN Types T2 ON T2.Type = P.Unit2";

            // The barcode type and status are bound as arguments. The LEFT JOIN keeps products
            // that have no such barcode, with a null barcode.
            sql += " LEFT JOIN Barcode ON Barcode.Code = p.Code AND Barcode.Type = p.Type AND Barcode.Firm = p.Firm AND Barcode.BcType = ? AND Barcode.Status = ? ";
            map.put("BcType", String.valueOf(10115));
            map.put("BcStatus", String.valueOf(1));

            // LEFT JOIN keeps products that have no stock row at localWarehouse. Their SUM is
            // NULL, which is read back as 0 further down.
            if (useWarehouseCode || sourceWarehouseCodeAvailable){
                sql += " LEFT JOIN Stock S ON S.ObjectFirm = P.Firm AND S.ObjectType = P.Type AND S.ObjectCode = P.Code AND S.Status = ? AND S.LocCode = ? ";
                map.put("StockStatus", String.valueOf(1));
                map.put("LocCode", localWarehouse);
            }

                if (useWarehousesStockLimits && head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals("") && !head.get_sourceWarehouseCode().equals(localWarehouse)) {
                    sql += " LEFT JOIN Stock StockIssueWarehouse ON StockIssueWarehouse.ObjectFirm = P.Firm AND StockIssueWarehouse.ObjectType = P.Type AND StockIssueWarehouse.ObjectCode = P.Code AND StockIssueWarehouse.Status = ? AND StockIssueWarehouse.LocCode = ? ";
                    map.put("StockIssueWarehouseStatus", String.valueOf(1));
                    map.put("StockIssueWarehouseCode", head.get_sourceWarehouseCode());
                }
                if (useWarehousesStockLimits && head.get_destinationWarehouseCode() != null && (!localWarehouse.equals(head.get_destinationWarehouseCode()) || (head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals(head.get_destinationWarehouseCode())) )){
                    sql += " LEFT JOIN Stock StockReceiveWarehouse ON StockReceiveWarehouse.ObjectFirm = P.Firm AND StockReceiveWarehouse.ObjectType = P.Type AND StockReceiveWarehouse.ObjectCode = P.Code AND StockReceiveWarehouse.Status = ? AND StockReceiveWarehouse.LocCode = ? ";
                    map.put("StockReceiveWarehouseStatus", String.valueOf(1));
                    map.put("StockReceiveWarehouseCode", head.get_destinationWarehouseCode());
                }

            if (myFilter != null){
                if (myFilter.get_assortment() != null && !myFilter.get_assortment().get_code().isEmpty()){
                    sql += " LEFT JOIN Object_Interconnections oi ON p.Code = oi.Curr_Code AND p.Firm = oi.Curr_Firm AND p.Type = oi.Curr_Type ";

                    map.put("AssortmentCode", myFilter.get_assortment().get_code());
                    map.put("AssortmentFirm", String.valueOf(myFilter.get_assortment().get_firm()));
                    map.put("AssortmentType", String.valueOf(myFilter.get_assortment().get_type()));

                    whereClause.add(" oi.Code = ? ");
                    whereClause.add(" oi.Firm = ? ");
                    whereClause.add(" oi.Type = ? ");
                }

                if (myFilter.get_categFilter() != null){
                    if (myFilter.get_categFilter().get_categ1() != null && !myFilter.get_categFilter().get_categ1().isEmpty()) {
                        whereClause.add(" p.Categ1 = ? ");
                        map.put("Categ1", myFilter.get_categFilter().get_categ1());
                    }
                    if (myFilter.get_categFilter().get_categ2() != null && !myFilter.get_categFilter().get_categ2().isEmpty()) {
                        whereClause.add(" p.Categ2 = ? ");
                        map.put("Categ2", myFilter.get_categFilter().get_categ2());
                    }
                    if (myFilter.get_categFilter().get_categ3() != null && !myFilter.get_categFilter().get_categ3().isEmpty()) {
                        whereClause.add(" p.Categ4 = ? ");
                        map.put("Categ3", myFilter.get_categFilter().get_categ3());
                    }
                    if (myFilter.get_categFilter().get_categ4() != null && !myFilter.get_categFilter().get_categ4().isEmpty()) {
                        whereClause.add(" p.Categ5 = ? ");
                        map.put("Categ4", myFilter.get_categFilter().get_categ4());
                    }
                }

                if (myFilter.is_basketOnly()){
                    sql += " LEFT JOIN Position Pos ON Pos.Code = P.Code" +
                            "  AND Pos.Firm = P.Firm  AND Pos.Type = P.Type  AND Pos.Head = ?";
                    map.put("PositionHead", head.get_head());

                    // Only products with a positive quantity on this head's positions survive. The
                    // summed quantity is also returned as PosAmount.
                    having += " SUM(Pos.Amount1) > 0";
                }

                if (myFilter.is_showOnlyPositiveAmounts()){
                    whereClause.add(" S.ObjectAmount1 > ? ");
                    map.put("S.ObjectAmount1", String.valueOf(0));
                }

                if (myFilter.get_searchText() != null && !myFilter.get_searchText().isEmpty()) {
                    String searchText;

                    if (myFilter.is_searchByWholeCode()) {
                        searchText = myFilter.get_searchText().toLowerCase();
                    }
                    else{
                        // Partial search wraps the text in %, so "ab" becomes "%ab%" and matches
                        // anywhere in code, name, barcode or serial. Whole-code search uses LIKE
                        // without added wildcards, so only the full value matches. Any % or _
                        // typed by the user still acts as a wildcard.
                        searchText = ("%" + myFilter.get_searchText() + "%").toLowerCase();
                    }
                    whereClause.add(" (p.code like ? OR p.name_full like ? OR barcode.barcode like ? OR p.fixedassetserial like ?) ");
                    map.put("SearchCode", searchText);
                    map.put("SearchName", searchText);
                    map.put("SearchBarcode", searchText);
                    map.put("SearchFixedAssetSerial", searchText);
                }

                if (myFilter.is_fixedAssetsOnly()) {
                    whereClause.add(" p.FixedAsset = ? ");
                    map.put("FixedAsset", String.valueOf(1));
                }

                if (myFilter.get_limitResult() != null){
                    limit = " LIMIT " + myFilter.get_limitResult();
                    // OFFSET is only appended after a LIMIT, so an offset without a limit is
                    // ignored.
                    if (myFilter.get_offsetResult() != null) limit += " OFFSET " + myFilter.get_offsetResult();
                }
            }

            // Firm and active status are always required, so the WHERE list is never empty at this
            // point.
            whereClause.add(" P.Firm = ? AND P.Status = ?");
            map.put("Firm", String.valueOf(docInfo.get_firm()));
            map.put("Status", String.valueOf(1));

            if (whereClause.size() > 0) {
                String strJoinWhereClause = join(whereClause, " AND ");
                filterConditions = " WHERE " + strJoinWhereClause;
            }

            // GROUP BY is added only when Stock is joined. It repeats every non-aggregate column
            // so the SUMs collapse to one row per product and barcode. A product with two matching
            // barcodes still gives two rows.
            if (useWarehouseCode || sourceWarehouseCodeAvailable){
                groupBy = " GROUP BY P.Code, P.Firm, P.Type, P.Name_full, P.AddParam1, P.Unit1, P.Unit2, P.Pack, P.Tax, P.Price1, P.Price2, P.Price3,  P.PriceMPC, P.Discount, P.Categ1, P.Categ2, P.Categ3, P.Categ4, P.Categ5, P.BookkeepingType,  P.FixedAsset, P.FixedAssetSerial, P.AdrCategory, P.AdrCategoryAmountFactor,  P.CustomField1, P.CustomField2, P.CustomField3, P.CustomField4, P.CustomField5, P.CustomField6, P.CustomField7,  P.CustomField8, P.CustomField9, P.CustomField10, P.CustomField11, P.CustomField12, P.CustomField13,  PP.Guid, T.DocumentIdent, T2.DocumentIdent, P.BookkeepingType, Barcode.barcode, P.LotDateExpiresWarning, P.ComparisonCode ";
            }
            // The clauses are appended in the order SQL requires: WHERE, GROUP BY, HAVING, LIMIT.
            if (!having.isEmpty()) having = " HAVING " + having;
            sql += filterConditions;
            sql += groupBy;
            sql += having;
            sql += limit;

            // The arguments come from the map in insertion order, so each value must be put in the
            // same order as its ? appears in the final SQL. The Barcode and Stock join values are
            // put before the filter values because joins precede WHERE.
            List<String> argList = new ArrayList<String>(map.values());
            String[] argsForCursor = argList.toArray(new String[argList.size()]);
            cursor = db.rawQuery(sql, argsForCursor);

            // An empty result skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                do{
                    Product product = new Product();

                    product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    product.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    product.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    product.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                    product.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));
                    product.set_unitType(
                            cursor.isNull(cursor.getColumnIndex("Unit1")) ? null :
                                    cursor.getInt(cursor.getColumnIndex("Unit1"))
                    );
                    product.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));

                    product.set_packUnitType(
                            cursor.isNull(cursor.getColumnIndex("Unit2")) ? null :
                                    cursor.getInt(cursor.getColumnIndex("Unit2"))
                    );
                    // DocumentIdent2 is the unit title of Unit2, taken from the second Types join.
                    product.set_packUnitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent2")));

                    // A null Pack defaults to 1, and a null tax, price or discount defaults to 0,
                    // so the BigDecimal fields are never built from null.
                    product.set_productPack(CommonFunctions.newBigDecimal(((cursor.getString(cursor.getColumnIndex("Pack")) == null)) ? "1" :
                            cursor.getString(cursor.getColumnIndex("Pack"))));
                    product.set_tax(CommonFunctions.newBigDecimal(((cursor.getString(cursor.getColumnIndex("Tax")) == null)) ? "0" :
                            cursor.getString(cursor.getColumnIndex("Tax"))));
                    product.set_price1(CommonFunctions.newBigDecimal(((cursor.getString(cursor.getColumnIndex("Price1")) == null)) ? "0" :
                            cursor.getString(cursor.getColumnIndex("Price1"))));
                    product.set_price2(CommonFunctions.newBigDecimal(((cursor.getString(cursor.getColumnIndex("Price2")) == null)) ? "0" :
                            cursor.getString(cursor.getColumnIndex("Price2"))));
                    product.set_price3(CommonFunctions.newBigDecimal(((cursor.getString(cursor.getColumnIndex("Price3")) == null)) ? "0" :
                            cursor.getString(cursor.getColumnIndex("Price3"))));
                    product.set_priceMpc(CommonFunctions.newBigDecimal(((cursor.getString(cursor.getColumnIndex("PriceMPC")) == null)) ? "0" :
                            cursor.getString(cursor.getColumnIndex("PriceMPC"))));
                    product.set_discount(CommonFunctions.newBigDecimal(((cursor.getString(cursor.getColumnIndex("Discount")) == null)) ? "0" :
                            cursor.getString(cursor.getColumnIndex("Discount"))));

                    product.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
                    product.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
                    product.set_categ3(cursor.getString(cursor.getColumnIndex("Categ3")));
                    product.set_categ4(cursor.getString(cursor.getColumnIndex("Categ4")));
                    product.set_categ5(cursor.getString(cursor.getColumnIndex("Categ5")));

                    product.set_defaultBarcode(
                            cursor.isNull(cursor.getColumnIndex("BarCode")) ? null :
                                    cursor.getString(cursor.getColumnIndex("BarCode"))
                    );

                    product.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));
                    product.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
                    product.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));
                    product.set_adrCategory(
                            cursor.isNull(cursor.getColumnIndex("AdrCategory")) ? null :
                                    cursor.getInt(cursor.getColumnIndex("AdrCategory"))
                    );
                    // A null amount factor defaults to 1.
                    product.set_adrCategoryAmountFactor(CommonFunctions.newBigDecimal(((cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor")) == null)) ? "1" :
                            cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor"))));

                    product.set_customField1(cursor.isNull(cursor.getColumnIndex("CustomField1")) ? null : cursor.getString(cursor.getColumnIndex("CustomField1")));
                    product.set_customField2(cursor.isNull(cursor.getColumnIndex("CustomField2")) ? null : cursor.getString(cursor.getColumnIndex("CustomField2")));
                    product.set_customField3(cursor.isNull(cursor.getColumnIndex("CustomField3")) ? null : cursor.getString(cursor.getColumnIndex("CustomField3")));
                    product.set_customField4(cursor.isNull(cursor.getColumnIndex("CustomField4")) ? null : cursor.getString(cursor.getColumnIndex("CustomField4")));
                    product.set_customField5(cursor.isNull(cursor.getColumnIndex("CustomField5")) ? null : cursor.getString(cursor.getColumnIndex("CustomField5")));
                    product.set_customField6(cursor.isNull(cursor.getColumnIndex("CustomField6")) ? null : cursor.getString(cursor.getColumnIndex("CustomField6")));
                    product.set_customField7(cursor.isNull(cursor.getColumnIndex("CustomField7")) ? null : cursor.getString(cursor.getColumnIndex("CustomField7")));
                    product.set_customField8(cursor.isNull(cursor.getColumnIndex("CustomField8")) ? null : cursor.getString(cursor.getColumnIndex("CustomField8")));
                    product.set_customField9(cursor.isNull(cursor.getColumnIndex("CustomField9")) ? null : cursor.getString(cursor.getColumnIndex("CustomField9")));
                    product.set_customField10(cursor.isNull(cursor.getColumnIndex("CustomField10")) ? null : cursor.getString(cursor.getColumnIndex("CustomField10")));
                    product.set_customField11(cursor.isNull(cursor.getColumnIndex("CustomField11")) ? null : cursor.getString(cursor.getColumnIndex("CustomField11")));
                    product.set_customField12(cursor.isNull(cursor.getColumnIndex("CustomField12")) ? null : cursor.getString(cursor.getColumnIndex("CustomField12")));
                    product.set_customField13(cursor.isNull(cursor.getColumnIndex("CustomField13")) ? null : cursor.getString(cursor.getColumnIndex("CustomField13")));

                    product.set_photoGUID(cursor.isNull(cursor.getColumnIndex("Guid")) ? null : cursor.getString(cursor.getColumnIndex("Guid")));

                    // A NULL LotDateExpiresWarning is read by getInt as 0.
                    product.set_lotDateExpiresWarning((cursor.getInt(cursor.getColumnIndex("LotDateExpiresWarning"))));

                    product.set_comparisonCode(cursor.isNull(cursor.getColumnIndex("ComparisonCode")) ? null : cursor.getString(cursor.getColumnIndex("ComparisonCode")));

                    if (useWarehouseCode || sourceWarehouseCodeAvailable) {
                        // No stock rows gives a NULL sum, which is stored as 0.
                        product.set_stockAmount(CommonFunctions.newBigDecimal(((cursor.getString(cursor.getColumnIndex("StockAmount")) == null)) ? "0" : cursor.getString(cursor.getColumnIndex("StockAmount"))));
                    }

                    if (useWarehousesStockLimits && head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals("")) {
                        // Unlike StockAmount, a missing stock row leaves these amounts null rather
                        // than 0, so "no stock record" stays distinct from zero stock.
                        product.set_issueWarehouseStockAmount(
                                cursor.isNull(cursor.getColumnIndex("StockIssueWarehouseAmount")) ? null :
                                        CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("StockIssueWarehouseAmount")))
                        );
                    }

                    if (useWarehousesStockLimits && head.get_destinationWarehouseCode() != null && !head.get_destinationWarehouseCode().equals("")) {
                        product.set_receiveWarehouseStockAmount(
                                cursor.isNull(cursor.getColumnIndex("StockReceiveWarehouseAmount")) ? null :
                                        CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("StockReceiveWarehouseAmount")))
                        );
                    }

                    retList.add(product);
                } while (cursor.moveToNext());
            }

        }catch(Exception e){
            // Any failure, including the null db thrown above, is logged and turned into an empty
            // list. A caller therefore cannot tell an error from a search with no matches.
            CommonFunctions.crashlyticsLog(e, "getProductsForCardView");
            return new ArrayList<>();
        }
        finally{
            closeCursor(cursor);
        }

        return retList;
    }
}
