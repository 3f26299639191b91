package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Read-only queries against the local SQLite database obtained through DatabaseHelper. The context
 * field is used to reach that database.
 */
public class DbComm {
    Context context;

    // get Products from DB by given filter
    public List<Product> getProductsByFilter(DocInfo docInfo, Head head, String sSearch, boolean typeN, boolean typeS, boolean typeK, boolean inStockOnly) {

        Cursor cursor = null;
        List<Product> products = new ArrayList<>();
        LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<>();
        String whereArgs[] = null;

        try {

            List<String> filterConditions = new ArrayList<String>();
            String sFilterSQL = "";

            SQLiteDatabase db = null;

            db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db != null) {

                // sWhere is built but not used in the query
                String sWhere = "";
                if (!sSearch.equals("")) {
                    sWhere += " AND P.Code LIKE '%" + sSearch + "%' "
                            + "OR P.Name_full LIKE '%" + sSearch + "%' "
                            + "OR b.Barcode LIKE '%" + sSearch + "%')";
                }
                sWhere = sWhere.toLowerCase();

                String sTypeString = (typeN ? "'N'," : "") + (typeS ? "'S'," : "") + (typeK ? "'K'," : "");

                // filtri tipa
                sWhere += sTypeString.equals("") ? "" : " AND P.AddParam1 IN (" + sTypeString.substring(0, sTypeString.length() - 1) + ")";

                // filtri po textu
                if (!sSearch.equals("")) {
                    // UPPER on the columns and an upper-cased pattern make the match
                    // case-insensitive. The same pattern is bound three times, once for each
                    // placeholder.
                    filterConditions.add(" (UPPER(P.Code) LIKE ? OR UPPER(P.Name_full) LIKE ? OR UPPER(b.Barcode) LIKE ? )");
                    whereArgsMap.put("Code", "%" + sSearch.toUpperCase() + "%");
                    whereArgsMap.put("Name_full", "%" + sSearch.toUpperCase() + "%");
                    whereArgsMap.put("BarCode", "%" + sSearch.toUpperCase() + "%");
                }


                // filtri tipa
                if (!sTypeString.equals("")) {
                    // The type codes come only from the three fixed literals, so they are written
                    // into the SQL directly. The substring drops the trailing comma: N and K give
                    // "'N','K'," and then "'N','K'".
                    filterConditions.add(" P.AddParam1 IN (" + sTypeString.substring(0, sTypeString.length() - 1) + ")");
                }

                //filtri firme
                filterConditions.add(" P.Firm = ? AND P.Status = ? ");
                whereArgsMap.put("Firm", String.valueOf(docInfo.get_firm()));
                whereArgsMap.put("Status", String.valueOf(1));

                //Ce smo vklopili logiko fixnih sredstev
                //Za razlikovanje tipa artikla je tukaj tudi filter z fixnimi sredstvi!
                if (getDocSetting(15142, docInfo).getIValue() == 1) {
                    filterConditions.add(" P.FixedAsset = ? ");
                    whereArgsMap.put("FixedAsset", String.valueOf(1));
                }

                //Filter glede na lokacijo
                if(inStockOnly){
                    // GROUP BY is carried inside the last condition, so it ends up after the whole
                    // WHERE only while this stays the last condition added. These conditions on s
                    // apply only with the Stock join added further down, and they drop products
                    // that have no matching stock row.
                    filterConditions.add(" s.locfirm = ? AND s.locCode = ? AND s.status = ? AND s.ObjectAmount1 > ? GROUP BY s.ObjectCode ");
                    whereArgsMap.put("LocFirm", String.valueOf(docInfo.get_firm()));
                    whereArgsMap.put("LocCode", String.valueOf(head.get_sourceWarehouseCode()));
                    whereArgsMap.put("STOCKStatus", String.valueOf(1));
                    whereArgsMap.put("ObjectAmount1", String.valueOf(0));
                }

                // pretvorba iz list v string
                sFilterSQL = filterConditions.size() > 0 ? " WHERE " + join(filterConditions, " AND ") : "";

                if (whereArgsMap.size() > 0) {
                    // The values follow the map's insertion order, which must match the order of
                    // the ? placeholders as the conditions were added. Every key must be distinct:
                    // putting an existing key again keeps its old position and replaces its value,
                    // so one argument would be lost.
                    whereArgs = whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]);
                }
                String query =
                        " SELECT P.*, " +
                                "T.DocumentIdent, " +
                                "T2.DocumentIdent as DocumentIdent2, " +
                                "  P.BookkeepingType, " +
                                "b.barcode " +

                                "FROM Products P " +
                                " LEFT JOIN Types T ON T.Type = P.Unit1 " +
                                "LEFT JOIN Types T2 ON T2.Type = P.Unit2 " +
                                "LEFT JOIN Barcode b ON b.code = p.Code AND b.Firm = p.firm AND b.Status = 1 AND b.sidd IS NULL AND b.BcType = 10115 ";


                if(inStockOnly){
                    query += " LEFT JOIN Stock s ON s.ObjectCode = p.Code AND s.ObjectFirm = p.Firm AND s.ObjectType = p.Type ";
                }

                // At most 1000 rows are returned, whatever the filter.
                query += sFilterSQL + " LIMIT 1000";

                cursor = db.rawQuery(query, whereArgs);

                if (cursor.moveToFirst()) {
                    do {
                        Product prod = new Product();
                        prod.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                        prod.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                        prod.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                        prod.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                        prod.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));

                        // The isNull check keeps a missing unit as null instead of reading it as
                        // 0.
                        prod.set_unitType(cursor.isNull(cursor.getColumnIndex("Unit1")) ? null : cursor.getInt(cursor.getColumnIndex("Unit1")));
                        prod.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));

                        prod.set_packUnitType(cursor.isNull(cursor.getColumnIndex("Unit2")) ? null : cursor.getInt(cursor.getColumnIndex("Unit2")));
                        prod.set_packUnitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent2")));
                        // A NULL pack size defaults to 1, and a NULL tax defaults to 0.
                        prod.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
                        prod.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax"))));

                        // NULL prices and discount are read as 0.
                        prod.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price1"))));
                        prod.set_price2(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price2"))));
                        prod.set_price3(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price3")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price3"))));
                        prod.set_priceMpc(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("PriceMPC")) == null ? "0" : cursor.getString(cursor.getColumnIndex("PriceMPC"))));
                        prod.set_discount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Discount"))));

                        prod.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
                        prod.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
                        prod.set_categ3(cursor.getString(cursor.getColumnIndex("Categ3")));
                        prod.set_categ4(cursor.getString(cursor.getColumnIndex("Categ4")));
                        prod.set_categ5(cursor.getString(cursor.getColumnIndex("Categ5")));
                        prod.set_defaultBarcode(cursor.isNull(cursor.getColumnIndex("BarCode")) ? null : cursor.getString(cursor.getColumnIndex("BarCode")));

                        prod.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));
                        prod.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
                        prod.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));

                        prod.set_adrCategory(cursor.isNull(cursor.getColumnIndex("AdrCategory")) ? null : cursor.getInt(cursor.getColumnIndex("AdrCategory")));
                        // A NULL amount factor defaults to 1, the same as the pack size.
                        prod.set_adrCategoryAmountFactor(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor")) == null ? "1" : cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor"))));
                        //Dodatna polja
                        prod.set_customField1 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField1" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField1" ) ) );
                        prod.set_customField2 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField2" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField2" ) ) );
                        prod.set_customField3 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField3" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField3" ) ) );
                        prod.set_customField4 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField4" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField4" ) ) );
                        prod.set_customField5 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField5" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField5" ) ) );
                        prod.set_customField6 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField6" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField6" ) ) );
                        prod.set_customField7 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField7" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField7" ) ) );
                        prod.set_customField8 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField8" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField8" ) ) );
                        prod.set_customField9 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField9" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField9" ) ) );
                        prod.set_customField10 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField10" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField10" ) ) );
                        prod.set_customField11 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField11" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField11" ) ) );
                        prod.set_customField12 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField12" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField12" ) ) );
                        prod.set_customField13 ( cursor.isNull ( cursor.getColumnIndex ( "CustomField13" ) ) ? null : cursor.getString ( cursor.getColumnIndex ( "CustomField13" ) ) );


                        products.add(prod);
                    }
                    while (cursor.moveToNext());
                }
            } else {
                throw new Exception("db object is null");
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getProductsByFilter");
            products = new ArrayList<>();
        } finally {
            // The cursor is closed on every path, including after an exception.
            closeCursor(cursor);
        }
        return products;
    }

    ////Vrača seznam SERIALOV glede na filter, iz zaloge, s pravimi količinami
    public Product getLOTsOrSerialsByFilter(DocInfo docInfo, Head head, Product product, String sSearch) {
        Cursor cursor = null;

        // This Product acts only as a container. It carries the unit fields of the given product
        // plus the list of serials found.
        Product trackingSerials = new Product();
        trackingSerials.set_unitType(product.get_unitType());
        trackingSerials.set_unitTitle(product.get_unitTitle());

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                String sWhere = "";
                if (!sSearch.equals("")) {
                    sWhere += " AND (S.ObjectSerial LIKE ?) ";
                }

                // Rows with any non-zero amount are kept, negative amounts included.
                String query =
                        " SELECT S.ObjectSerial, S.ObjectAMount1 " +
                                "FROM Stock S " +

                                " WHERE " +
                                " S.ObjectCode = ? " +
                                "AND " +
                                " S.ObjectFirm = ? " +
                                "AND " +
                                " S.ObjectType = ? " +
                                "AND " +
                                " S.LocCode = ? " +
                                "AND " +
                                " S.LocFirm = ? " +
                                "AND " +
                                " S.LocType = ? " +
                                "AND " +
                                " S.Status = ? " +
                                "AND " +
                                " S.ObjectAmount1 != 0 " +
                                sWhere + " LIMIT 1000";

                LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<>();
                whereArgsMap.put("ObjectCode", product.get_code());
                whereArgsMap.put("ObjectFirm", String.valueOf(product.get_firm()));
                whereArgsMap.put("ObjectType", String.valueOf(product.get_type()));

                //Nastavi lokacije glede na tip dokumenta!
                if ((docInfo.get_docType() == 10003 || docInfo.get_docType() == 10002)) {
                    whereArgsMap.put("LocCode", head.get_sourceWarehouseCode());
                    // The location firm is taken from the product, not from the head.
                    whereArgsMap.put("LocFirm", String.valueOf(product.get_firm()));
                    whereArgsMap.put("LocType", String.valueOf(head.get_sourceWarehouseType()));
                } else if (docInfo.get_docType() == 10001) {
                    whereArgsMap.put("LocCode", head.get_destinationWarehouseCode());
                    whereArgsMap.put("LocFirm", String.valueOf(product.get_firm()));
                    whereArgsMap.put("LocType", String.valueOf(head.get_destinationWarehouseType()));
                } else {
                    //Exception za ostale dokumente
                    throw new Exception(MessageFormat.format("Invalid document type: {0}", docInfo.get_docType()));
                }
                whereArgsMap.put("Status", String.valueOf(1));
                // The serial pattern goes in last because its placeholder is the last one in the
                // query. The match is not upper-cased.
                if (!sSearch.equals("")) {
                    whereArgsMap.put("ObjectSerial", "%" + sSearch + "%");
                }

                // The map order gives ObjectCode, ObjectFirm, ObjectType, LocCode, LocFirm,
                // LocType, Status and then the optional serial pattern, matching the placeholders
                // in the query.
                String whereArgs[] = whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]);

                cursor = db.rawQuery(query, whereArgs);

                try {
                    // The serials list is set even when nothing matches, so a successful call
                    // never leaves it null.
                    trackingSerials.set_serials(new java.util.ArrayList<Serial>());
                    if (cursor.moveToFirst()) {
                        do {
                            Serial serial = new Serial();
                            serial.set_serial(cursor.getString(cursor.getColumnIndex("ObjectSerial")));
                            serial.set_objectAmount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1"))));
                            trackingSerials.get_serials().add(serial);
                        }
                        while (cursor.moveToNext());
                    }
                } finally {
                    // This inner finally closes the cursor even if reading a row fails.
                    cursor.close();
                }
            } else {
                throw new Exception("db object is null");
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getLOTsOrSerialsByFilte");
            // On failure the caller gets null rather than an empty container, so callers must
            // check for null.
            trackingSerials = null;
        }
        return trackingSerials;
    }


    ////Pridobi kategorije iz tabele Position
    public ArrayList<String> getDistinctCategoriesForHead(Head head) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ArrayList<String> bufferList = null;
        if (db != null) {

            LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<String, String>();
            String query = " SELECT DISTINCT Products.Categ3 FROM Position " +
                    " LEFT JOIN Products ON Products.Code = Position.Code AND Products.Firm = Position.Firm AND Products.Type = Position.Type " +
                    " WHERE Position.Head = ? AND Position.Firm = ? AND Position.DocType = ?";


            whereArgsMap.put("Head", head.get_head());
            whereArgsMap.put("Firm", String.valueOf(head.get_firm()));
            // The "Type" key supplies the value for Position.DocType.
            whereArgsMap.put("Type", String.valueOf(head.get_docType()));

            String whereArgs[] = whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]);
            Cursor cursor = db.rawQuery(query, whereArgs);
            bufferList = new ArrayList<String>();

            while (cursor.moveToNext()) {
                // Positions without a matching product give a NULL category through the LEFT JOIN.
                // These, and blank categories, are skipped.
                if (cursor.getString(0) != null && !cursor.getString(0).trim().equals("")) {
                    bufferList.add(cursor.getString(0));
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }

        }
        return bufferList;
    }

    public ArrayList<String> getDistinctCategoryData(String column, Head head, Context localContext) {
        ArrayList<String> result;
        try {
            // This method uses the passed context, not the field.
            SQLiteDatabase db = DatabaseHelper.getInstance(localContext).getWritableDatabase();
            if (db != null) {
                LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<String, String>();
                // The column is inserted as text because an identifier cannot be bound as an
                // argument. It must be a column name of Products, because it is also used for
                // ORDER BY.
                String query = " SELECT DISTINCT " + column + " FROM Products";

                query += " WHERE Firm = ?";
                whereArgsMap.put("Firm", String.valueOf(head.get_firm()));

                //Pogoj, ki pridobi kategorije glede na asortiman
                if (head.get_customer().get_defaultAssortment() != null && head.get_customer().get_defaultAssortment().get_code() != null && !head.get_customer().get_defaultAssortment().get_code().trim().equals("")) {
                    // The query is replaced here, but the Firm argument already in the map still
                    // fills p.Firm, the first placeholder. The three assortment values follow in
                    // the order of the oi placeholders.
                    query = " SELECT DISTINCT " + column + " FROM Products p LEFT JOIN Object_Interconnections oi on oi.Curr_Code = p.Code and oi.Curr_Firm = p.Firm and oi.Curr_Type = p.Type ";
                    query += " WHERE p.Firm = ? AND oi.Code = ? AND oi.Type = ? AND oi.Firm = ? ";

                    whereArgsMap.put("AssortmentCode", head.get_customer().get_defaultAssortment().get_code());
                    whereArgsMap.put("AssortmentType", String.valueOf(head.get_customer().get_defaultAssortment().get_type()));
                    whereArgsMap.put("AssortmentFirm", String.valueOf(head.get_customer().get_defaultAssortment().get_firm()));
                }
                query += " ORDER BY " + column + " ASC";

                String whereArgs[] = whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]);
                Cursor cursor = db.rawQuery(query, whereArgs);


                result = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    // NULL and blank values are left out of the result.
                    if (cursor.getString(0) != null && !cursor.getString(0).trim().equals("")) {
                        result.add(cursor.getString(0));
                    }
                }
                closeCursor(cursor);
            } else {
                result = new ArrayList<String>();
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getDistinctCategoryData");
            result = new ArrayList<String>();
        }
        return result;
    }


}
