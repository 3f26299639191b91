package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.DocInfo;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.domain.SortValue;
import si.garleno.domain.Stock;
import si.garleno.domain.StockProductPair;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
    Context context;

    // Builds a stock query from the given filter and document info and maps the rows to pairs of
    // stock and product.
    public List<StockProductPair> getStock(MyFilter myFilter, DocInfo docInfo) {
        List<StockProductPair> stockProductPairArrayList = new ArrayList<>();
        List<String> conditionList = new ArrayList<>();
        String condition = "";
        String limitResult = "";
        String offsetResult = "";
        LinkedHashMap<String, String> selectionKeyValue = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // Built once per call, and the same map is passed to every Product created below.
            HashMap<String,String> cht = getShortTitleHashMap(docInfo.get_firm());
            // With the Products-driven LEFT JOIN, Stock.ObjectCode is null for products that have
            // no stock row, so sorting on it is replaced by Products.Code. This changes the
            // caller's filter, so later calls with the same filter see Products.Code.
            if (myFilter != null && myFilter.get_columnOrder() != null && !myFilter.is_showOnlyPositiveAmounts() && myFilter.get_columnOrder().get_column().equals("ObjectCode" )) {
                myFilter.set_columnOrder(new SortValue("Products.Code", myFilter.get_columnOrder().get_title()));
            }
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            // With no database the method returns the empty list.
            if (db != null) {
                //--- v primeru da obstaja parametrizacija skladišča ---//
                String q = " SELECT Customer.Code, Customer.Name_full FROM Settings " +
                        " LEFT JOIN Customer ON Customer.Firm = Settings.Firm AND Customer.Code = Settings.Code AND Customer.Type = Settings.Type " +
                        " WHERE Sett_Type = ? AND ErpDocIdd = ? AND Settings.Firm = ? AND Settings.Type = ? AND UserIdx = ? ";
                // Sett_Type and Type are fixed codes shared with the Settings join below. Values
                // are passed as strings because rawQuery binds text arguments.
                selectionKeyValue.put("Sett_Type", String.valueOf(10119));
                selectionKeyValue.put("ErpDocIdd", String.valueOf(docInfo.get_erpDocIdd()));
                selectionKeyValue.put("Firm", String.valueOf(docInfo.get_firm()));
                selectionKeyValue.put("Type", String.valueOf(1001));
                selectionKeyValue.put("UserIdx", String.valueOf(docInfo.get_userIdx()));

                // Bind values go out in insertion order, so the five entries above must follow the
                // order of the five placeholders in this query.
                cursor = db.rawQuery(q, selectionKeyValue.values().toArray(new String[selectionKeyValue.values().size()]));
                boolean settingsExists = false;
                if (cursor.moveToFirst()) {
                    settingsExists = true;
                }

                // Reused for the stock query; without clearing it, the five settings arguments
                // would be bound first and shift every later placeholder.
                selectionKeyValue.clear();
                boolean warehouseFilter = false;
                // In this mode the warehouse code goes into the Stock join instead of the WHERE
                // clause. Products with no stock in that warehouse still come back, with null
                // stock columns. In positive-only mode the warehouse is applied as a WHERE
                // condition further down, which drops such products.
                if (myFilter != null && myFilter.get_stockNum() != null && !myFilter.get_stockNum().trim().isEmpty() && !myFilter.is_showOnlyPositiveAmounts())
                    warehouseFilter = true;

                //--- created base query ---//
                q = "SELECT Stock.SIdd, LocCode, Products.Code, ObjectAmount1, ObjectSerial, Name_full, Types.DocumentIdent, Stock.ObjectFirm, Stock.ObjectType,  Products.Price1, Products.Pack, Products.Categ1, Products.Categ2, Products.addParam1,  Products.CustomField1,  Products.CustomField2,  Products.CustomField3,  Products.CustomField4,  Products.CustomField5,  Products.CustomField6,  Products.CustomField7,  Products.CustomField8,  Products.CustomField9,  Products.CustomField10,  Products.CustomField11,  Products.CustomField12,  Products.CustomField13,  B.BcType, B.BarCode, B2.BarCode AS DefaultPackageEan , B3.BarCode AS SupplierCode  FROM Products " +
                        " LEFT JOIN Stock ON Products.Code = Stock.ObjectCode AND Products.Firm = Stock.ObjectFirm AND Products.Type = Stock.ObjectType " +
                        (warehouseFilter ? "AND Stock.LocCode = ? " : "") +
                        " LEFT JOIN Types ON Types.Type = Products.Unit1 " +
                        " LEFT JOIN Barcode B ON B.Code = Stock.ObjectCode AND B.Firm = Stock.ObjectFirm AND B.Type = Stock.ObjectType AND B.Status = ? AND B.SIdd IS NULL AND B.BcType = ? " +
                        " LEFT JOIN Barcode B2 ON B2.Code = Stock.ObjectCode AND B2.Firm = Stock.ObjectFirm AND B2.Type = Stock.ObjectType AND B2.Status = ? AND B2.SIdd IS NULL AND B2.BcType = ? " +
                        " LEFT JOIN Barcode B3 ON B3.Code = Stock.ObjectCode AND B3.Firm = Stock.ObjectFirm AND B3.Type = Stock.ObjectType AND B3.Status = ? AND B3.SIdd IS NULL AND B3.BcType = ? ";
                if (settingsExists) {
                    q += " LEFT JOIN Settings ON Stock.LocFirm = Settings.Firm AND Stock.LocCode = Settings.Code AND Stock.LocType = Settings.Type AND " +
                            " (Settings.Sett_Type = ? OR Settings.Sett_Type = ?) AND Settings.ErpDocIdd = ? AND Settings.Firm = ? AND Settings.Type = ? AND Settings.UserIdx = ? ";
                }

                // Sum mode replaces the whole base query, so the Settings join is added again.
                // Placeholders keep the same order as the row query, so the arguments built below
                // fit either one. This query has no SIdd, LocCode, ObjectSerial or CustomField
                // columns.
                if (myFilter != null && myFilter.is_sum()) {
                    q = "SELECT Products.Code, Name_full, SUM(ObjectAmount1) as ObjectAmount1, Types.DocumentIdent, Stock.ObjectFirm, Stock.ObjectType,  Products.Price1, Products.Pack, Products.Categ1, Products.Categ2, Products.addParam1, B.BcType, B.BarCode, B2.BarCode AS DefaultPackageEan , B3.BarCode AS SupplierCode  FROM Products " +
                            " LEFT JOIN Stock ON Products.Code = Stock.ObjectCode AND Products.Firm = Stock.ObjectFirm AND Products.Type = Stock.ObjectType " +
                            (warehouseFilter ? "AND Stock.LocCode = ? " : "") +
                            " LEFT JOIN Types ON Types.Type = Products.Unit1 " +
                            " LEFT JOIN Barcode B ON B.Code = Stock.ObjectCode AND B.Firm = Stock.ObjectFirm AND B.Type = Stock.ObjectType AND B.Status = ? AND B.SIdd IS NULL AND B.BcType IN (?) " +
                            " LEFT JOIN Barcode B2 ON B2.Code = Stock.ObjectCode AND B2.Firm = Stock.ObjectFirm AND B2.Type = Stock.ObjectType AND B2.Status = ? AND B2.SIdd IS NULL AND B2.BcType IN (?) " +
                            " LEFT JOIN Barcode B3 ON B3.Code = Stock.ObjectCode AND B3.Firm = Stock.ObjectFirm AND B3.Type = Stock.ObjectType AND B3.Status = ? AND B3.SIdd IS NULL AND B3.BcType IN (?) ";
                    if (settingsExists) {
                        q += " LEFT JOIN Settings ON Stock.LocFirm = Settings.Firm AND Stock.LocCode = Settings.Code AND Stock.LocType = Settings.Type AND " +
                                " (Settings.Sett_Type = ? OR Settings.Sett_Type = ?) AND Settings.ErpDocIdd = ? AND Settings.Firm = ? AND Settings.Type = ? AND Settings.UserIdx = ? ";
                    }
                }

                // Must be the first argument, because its placeholder sits in the Stock join,
                // ahead of the Barcode joins.
                if (warehouseFilter)
                    selectionKeyValue.put("Stock.LocCode", myFilter.get_stockNum());

                // Keys are only labels, but each must be unique: a repeated key would overwrite
                // the earlier value and drop one bind argument. Order follows joins B, B2, B3,
                // with Status before BcType in each.
                selectionKeyValue.put("B.Status", String.valueOf(1)); //1
                selectionKeyValue.put("B.BcType", String.valueOf(10115)); //10115
                selectionKeyValue.put("B2.Status", String.valueOf(1)); //1
                selectionKeyValue.put("B2.BcType", String.valueOf(10114)); //10114
                selectionKeyValue.put("B3.Status", String.valueOf(1)); //1
                selectionKeyValue.put("B3.BcType", String.valueOf(10116)); //10116

                // The Settings join placeholders follow the Barcode ones: the two Sett_Type
                // values, then ErpDocIdd, Firm, Type, UserIdx. Sett_Type2 is a separate key so
                // that both values are kept.
                if (settingsExists) {
                    selectionKeyValue.put("Settings.Sett_Type", String.valueOf(10119)); //10119
                    selectionKeyValue.put("Settings.Sett_Type2", String.valueOf(10118)); //10118
                    selectionKeyValue.put("Settings.ErpDocIdd", String.valueOf(docInfo.get_erpDocIdd())); // ErpDocIdd
                    selectionKeyValue.put("Settings.Firm", String.valueOf(docInfo.get_firm())); // Firm
                    selectionKeyValue.put("Settings.Type", String.valueOf(1001)); // Type
                    selectionKeyValue.put("Settings.UserIdx", String.valueOf(docInfo.get_userIdx())); // UserIdx
                }

                // Either branch adds at least one condition, so the WHERE clause is always
                // present, even when there is no filter.
                if (myFilter != null && !myFilter.is_showOnlyPositiveAmounts()) {
                    if (settingsExists)
                        conditionList.add(" (Settings.Code IS NOT NULL OR Stock.SIdd is null) ");// Settings.Code IS NOT NULL OR Stock.SIdd is null

                    if (myFilter.get_stockNum() != null && !myFilter.get_stockNum().trim().isEmpty() && !myFilter.is_showOnlyPositiveAmounts()) {
                        // With a warehouse filter the firm is not checked here; rows without stock
                        // (null status) are allowed through.
                        conditionList.add(" (Stock.Status = ? OR Stock.Status is null) "); //Stock.Status = 1
                        selectionKeyValue.put("Stock.Status", String.valueOf(1));
                    } else {
                        conditionList.add(" ((Stock.Status = ? AND Stock.ObjectFirm = ?) OR Stock.Status is null) "); //Stock.Status = 1
                        selectionKeyValue.put("Stock.Status", String.valueOf(1));
                        selectionKeyValue.put("Stock.ObjectFirm", String.valueOf(docInfo.get_firm()));
                    }
                } else {
                    // Reached when there is no filter or only positive amounts are shown. Only
                    // stock rows with a matching Settings location and the document's firm remain,
                    // so products without stock are dropped.
                    if (settingsExists)
                        conditionList.add(" Settings.Code IS NOT NULL");
                    conditionList.add(" Stock.Status = ? "); // Stock.Status = 1
                    selectionKeyValue.put("Stock.Status", String.valueOf(1));
                    conditionList.add(" Stock.ObjectFirm = ? "); // Stock.ObjectFirm = ?
                    selectionKeyValue.put("Stock.ObjectFirm", String.valueOf(docInfo.get_firm()));
                }

                String order = "";
                if (myFilter != null) {
                    if ((myFilter.get_searchText() != null && !myFilter.get_searchText().isEmpty())) {
                        // Adds five placeholders in this order: code, name, serial, barcode
                        // status, exact barcode. The EXISTS part matches the search text against
                        // the product's active barcodes exactly, not as a pattern.
                        conditionList.add(" (Products.Code like ? OR Products.Name_full like ?  OR Stock.ObjectSerial like ?  OR " +
                                "EXISTS (SELECT Stock.ObjectCode INTERSECT SELECT Code FROM Barcode " +
                                "WHERE Code = Stock.ObjectCode AND Firm = Stock.ObjectFirm AND Type = Stock.ObjectType " +
                                "   AND Status = ? AND SIdd IS NULL AND BarCode = ?)) ");
                        selectionKeyValue.put("Products.Code", "%" + myFilter.get_searchText() + "%");
                        selectionKeyValue.put("Products.Name_full", "%" + myFilter.get_searchText() + "%");
                        selectionKeyValue.put("Stock.ObjectSerial", "%" + myFilter.get_searchText() + "%");
                        selectionKeyValue.put("SInter.Status", String.valueOf(1));
                        selectionKeyValue.put("SInter.BarCode", myFilter.get_searchText());
                    }
                    if (myFilter.get_stockNum() != null && !myFilter.get_stockNum().trim().isEmpty() && myFilter.is_showOnlyPositiveAmounts()) {
                        conditionList.add(" Stock.LocCode = ? ");
                        selectionKeyValue.put("Stock.LocCode", myFilter.get_stockNum());
                    }
                    if (myFilter.is_showOnlyPositiveAmounts()) {
                        conditionList.add(" Stock.ObjectAmount1 > ? ");
                        selectionKeyValue.put("Stock.ObjectAmount1", String.valueOf(0));
                    }

                    // Column and direction are put into the SQL text, not bound. They default to
                    // ObjectCode and ASC.
                    order = String.format(" ORDER BY %s %s ",
                            myFilter.get_columnOrder() != null ? myFilter.get_columnOrder().get_column() : "ObjectCode",
                            myFilter.get_ascDescOrder() != null ? myFilter.get_ascDescOrder().get_column() : "ASC");
                    // A null or non-positive limit returns all rows.
                    if (myFilter.get_limitResult() != null && myFilter.get_limitResult() > 0)
                        limitResult += " LIMIT " + myFilter.get_limitResult() ;

                    // OFFSET is added only together with a positive limit, because SQLite accepts
                    // OFFSET only after LIMIT. For example, limit 50 and offset 100 gives " LIMIT
                    // 50 OFFSET  100".
                    if (myFilter.get_offsetResult() != null && myFilter.get_limitResult() > 0)
                        offsetResult = String.format("%s %s", " OFFSET ", String.valueOf(myFilter.get_offsetResult()));
                } else
                    order = " ORDER BY UPPER(Products.Code) ASC ";

                if (conditionList.size() > 0) {
                    condition = join(conditionList, " AND ");
                    condition = " WHERE " + condition;
                }

                // COLLATE UNICODE attaches to the final operand of the last WHERE condition. Sum
                // mode collapses all stock rows of a product into one row with the total amount.
                if (myFilter != null && myFilter.is_sum())
                    q += condition + " COLLATE UNICODE " + " GROUP BY Products.Code, Name_full " + order;
                else
                    q += condition + " COLLATE UNICODE " + order;

                q += limitResult;
                q += offsetResult;
                // Argument count must equal the number of placeholders. For example, the row query
                // with settings, a warehouse and search text binds 1 + 6 + 6 + 1 + 5 = 19 values.
                cursor = db.rawQuery(q, selectionKeyValue.values().toArray(new String[selectionKeyValue.values().size()]));

                if (cursor.moveToFirst()) {
                    do {
                        Stock stock = new Stock();
                        Product product = new Product(cht);

                        // Warehouse mode: a product with no stock in that warehouse still gets the
                        // requested location, and an amount of 0 instead of null. SIdd is not read
                        // in this branch.
                        if (myFilter != null && !myFilter.is_showOnlyPositiveAmounts() && myFilter.get_stockNum() != null && !myFilter.get_stockNum().trim().isEmpty()) {
                            stock.set_locCode(myFilter.get_stockNum());
                            // Columns are looked up by name and skipped when absent, because the
                            // sum query returns fewer columns than the row query.
                            if (cursor.getColumnIndex("LocCode") > -1)
                                stock.set_locCode(cursor.getString(cursor.getColumnIndex("LocCode")) == null ? myFilter.get_stockNum() : cursor.getString(cursor.getColumnIndex("LocCode")));
                            if (cursor.getColumnIndex("ObjectAmount1") > -1)
                                stock.set_objectAmount1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1")) == null ? "0" : cursor.getString(cursor.getColumnIndex("ObjectAmount1"))));
                            if (cursor.getColumnIndex("ObjectSerial") > -1)
                                stock.set_objectSerial(cursor.getString(cursor.getColumnIndex("ObjectSerial")));

                            if (cursor.getColumnIndex("Code") > -1)
                                product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                            if (cursor.getColumnIndex("Name_full") > -1)
                                product.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                            if (cursor.getColumnIndex("DocumentIdent") > -1)
                                product.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
                            if (cursor.getColumnIndex("ObjectFirm") > -1)
                                product.set_firm(cursor.getInt(cursor.getColumnIndex("ObjectFirm")));
                            if (cursor.getColumnIndex("ObjectType") > -1)
                                product.set_type(cursor.getInt(cursor.getColumnIndex("ObjectType")));
                            if (cursor.getColumnIndex("Categ1") > -1)
                                product.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
                            if (cursor.getColumnIndex("Categ2") > -1)
                                product.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
                            if (cursor.getColumnIndex("AddParam1") > -1)
                                product.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));
                            if (cursor.getColumnIndex("Price1") > -1)
                                product.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1"))));
                            if (cursor.getColumnIndex("Pack") > -1)
                                product.set_productPack(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("Pack"))));
                            if (!cursor.isNull(cursor.getColumnIndex("BarCode")) && cursor.getString(cursor.getColumnIndex("BarCode")) != null)
                                product.set_defaultBarcode(cursor.getString(cursor.getColumnIndex("BarCode")));
                            if (!cursor.isNull(cursor.getColumnIndex("DefaultPackageEan")) && cursor.getString(cursor.getColumnIndex("DefaultPackageEan")) != null)
                                product.set_defaultPackageBarcode(cursor.getString(cursor.getColumnIndex("DefaultPackageEan")));
                            if (!cursor.isNull(cursor.getColumnIndex("SupplierCode")) && cursor.getString(cursor.getColumnIndex("SupplierCode")) != null)
                                product.set_externalSupllierCode(cursor.getString(cursor.getColumnIndex("SupplierCode")));
                        }
                        else {
                            if (cursor.getColumnIndex("SIdd") > -1)
                                stock.set_sIdd(cursor.getString(cursor.getColumnIndex("SIdd")) != null ? Integer.parseInt(cursor.getString(cursor.getColumnIndex("SIdd"))) : 0);
                            if (cursor.getColumnIndex("LocCode") > -1)
                                stock.set_locCode(cursor.getString(cursor.getColumnIndex("LocCode")));
                            if (cursor.getColumnIndex("ObjectAmount1") > -1)
                                stock.set_objectAmount1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1"))));
                            if (cursor.getColumnIndex("ObjectSerial") > -1)
                                stock.set_objectSerial(cursor.getString(cursor.getColumnIndex("ObjectSerial")));

                            if (cursor.getColumnIndex("Code") > -1)
                                product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                            if (cursor.getColumnIndex("Name_full") > -1)
                                product.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                            if (cursor.getColumnIndex("DocumentIdent") > -1)
                                product.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
                            if (cursor.getColumnIndex("ObjectFirm") > -1)
                                product.set_firm(cursor.getInt(cursor.getColumnIndex("ObjectFirm")));
                            if (cursor.getColumnIndex("ObjectType") > -1)
                                product.set_type(cursor.getInt(cursor.getColumnIndex("ObjectType")));
                            if (cursor.getColumnIndex("Categ1") > -1)
                                product.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
                            if (cursor.getColumnIndex("Categ2") > -1)
                                product.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
                            if (cursor.getColumnIndex("AddParam1") > -1)
                                product.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));
                            if (cursor.getColumnIndex("Price1") > -1)
                                product.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1"))));
                            if (cursor.getColumnIndex("Pack") > -1)
                                product.set_productPack(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("Pack"))));
                            if (!cursor.isNull(cursor.getColumnIndex("BarCode")) && cursor.getString(cursor.getColumnIndex("BarCode")) != null)
                                product.set_defaultBarcode(cursor.getString(cursor.getColumnIndex("BarCode")));
                            if (!cursor.isNull(cursor.getColumnIndex("DefaultPackageEan")) && cursor.getString(cursor.getColumnIndex("DefaultPackageEan")) != null)
                                product.set_defaultPackageBarcode(cursor.getString(cursor.getColumnIndex("DefaultPackageEan")));
                            if (!cursor.isNull(cursor.getColumnIndex("SupplierCode")) && cursor.getString(cursor.getColumnIndex("SupplierCode")) != null)
                                product.set_externalSupllierCode(cursor.getString(cursor.getColumnIndex("SupplierCode")));
                        }

                        // CustomField columns are selected only by the row query.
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

                        StockProductPair spp = new StockProductPair();
                        spp.set_stock(stock);
                        spp.set_product(product);
                        stockProductPairArrayList.add(spp);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            // Any failure discards rows read so far and returns an empty list, never a partial
            // one.
            CommonFunctions.crashlyticsLog(ex, "getStock");
            return new ArrayList<>();
        } finally {
            // Runs on both the normal and the failure path, so the current cursor is always
            // released.
            closeCursor(cursor);
        }
        return stockProductPairArrayList;
    }
}
