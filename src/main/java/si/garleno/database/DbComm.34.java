package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Gives database access to the inventory, stock, customer and product lookups below. Every query
 * runs through the shared DatabaseHelper instance for this context.
 */
public class DbComm {
    Context context;

    /**
     * Returns the customer set up in Settings for this firm, user and document type under setting
     * type 10126. If the database is missing, no row matches, or the query throws, it returns the
     * head's customer instead. Only the first matching row is used.
     */
    public Customer getDefaultCustomerForInventory(DocInfo docInfo, Head head) {
        Cursor c = null;
        Customer retCustomer = new Customer();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) return head.get_customer();

            String query =
                    "SELECT Code, " +
                    "Firm, " +
                    "Type " +
                    "FROM Settings " +
                    "WHERE Firm = ? " +
                    "AND UserIdx = ? " +
                    "AND ErpDocIdd = ? " +
                    "AND Sett_Type = ? ";
            // A LinkedHashMap keeps insertion order, so values() comes out in the same order as
            // the placeholders. Any new condition must be put in query order.
            LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<>();
            whereArgsMap.put("Firm", String.valueOf(docInfo.get_firm()));
            whereArgsMap.put("UserIdx", String.valueOf(docInfo.get_userIdx()));
            whereArgsMap.put("ErpDocIdd", String.valueOf(docInfo.get_erpDocIdd()));
            whereArgsMap.put("Sett_Type", String.valueOf(10126));

            c = db.rawQuery(query, whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]));

            if (c.moveToFirst()) {
                retCustomer.set_code(c.getString(c.getColumnIndex("Code")));
                retCustomer.set_firm(c.getInt(c.getColumnIndex("Firm")));
                retCustomer.set_type(c.getInt(c.getColumnIndex("Type")));
            }
            else {
                // brez default nastavitve vzamemo partnerja iz glave
                retCustomer = head.get_customer();
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getDefaultCustomerForInventory");
            retCustomer = head.get_customer();
        }
        finally {
            closeCursor(c);
        }
        return retCustomer;
    }

    /**
     * Lists stock rows linked to this document whose amount differs from the active stock amount
     * for the same location, product and serial. Returns an empty list when the database is
     * missing and null when the query throws.
     */
    public ArrayList<Position> getStockInventoryDifferences(DocInfo docInfo, Head head) {
        Cursor c = null;
        ArrayList<Position> retList = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) return retList;

            // s1 is the active stock row (Status = first argument) at the same location, for the
            // same object and serial. amount2 falls back to 0 when no active row exists, so an
            // item missing from active stock still shows as a difference.
            String query =
                    " SELECT s.MicroLocCode, " +
                    "s.MicroLocFirm, " +
                    "s.MicroLocType, " +
                    "dsl.Firm, " +
                    "s.ObjectCode, " +
                    "s.ObjectFirm, " +
                    "p.Type, " +
                    "p.Name_full, " +
                    "p.AddParam1, " +
                    "s.ObjectSerial, " +
                    "COALESCE(s1.ObjectAmount1, 0) amount2, " +
                    "s.ObjectAmount1 amount1, " +
                    "p.Unit1 , " +
                    "NULL Opomba, " +
                    "1 Status, " +
                    "s1.SIdd SourceSidd, " +
                    "s1.MicroLocCode SourceMicroLocCode, " +
                    "NULL Obv, " +
                    "pos.changed " +
                    "FROM documents_stock_link dsl " +
                    " LEFT JOIN stock s ON s.SIdd = dsl.Sidd " +
                    " LEFT JOIN stock s1 ON s.LocCode = s1.LocCode " +
                    "AND s.LocFirm = s1.LocFirm " +
                    "AND s.LocType = s1.LocType " +
                    "AND s.ObjectCode = s1.ObjectCode " +
                    "AND s.ObjectFirm = s1.ObjectFirm " +
                    "AND s.ObjectType = s1.ObjectType " +
                    "AND ((CASE WHEN s.ObjectSerial IS NULL THEN '' ELSE s.ObjectSerial END) = (CASE WHEN s1.ObjectSerial IS NULL THEN '' ELSE s1.ObjectSerial END)) " +
                    "AND s1.Status = ? " +
                    " LEFT JOIN Products p ON p.Code = s.ObjectCode " +
                    "AND p.Firm = s.ObjectFirm " +
                    "AND p.Type = s.ObjectType " +
                    " LEFT JOIN position pos ON dsl.head = pos.head and s.objectcode = pos.code and dsl.Position = pos.Position " +
                    " WHERE dsl.head = ? " +
                    "AND dsl.Firm = ? " +
                    "AND dsl.DocType = ? " +
                    "AND COALESCE(s.ObjectAmount1, 0) <> COALESCE(s1.ObjectAmount1, 0) ";

            // The order must follow the placeholders as they appear in the SQL text. The s1.Status
            // in the JOIN comes before the three WHERE arguments.
            String[] whereArgs = new String[]
                    {
                            String.valueOf(1),
                            String.valueOf(head.get_head()),
                            String.valueOf(head.get_firm()),
                            String.valueOf(head.get_docType())
                    };
            c = db.rawQuery(query, whereArgs);
            while (c.moveToNext()) {
                Position p = new Position();
                p.set_head(head.get_head());
                p.set_docType(head.get_docType());
                p.set_amount1(CommonFunctions.newBigDecimal(c.isNull(c.getColumnIndex("amount1")) ? "0" :
                        c.getString(c.getColumnIndex("amount1"))));
                p.set_amount2(CommonFunctions.newBigDecimal(c.isNull(c.getColumnIndex("amount2")) ? "0" :
                        c.getString(c.getColumnIndex("amount2"))));
                p.set_unit1(c.getInt(c.getColumnIndex("Unit1")));
                p.set_changed(c.getInt(c.getColumnIndex("Changed")));

                Product prod = new Product();
                prod.set_code(c.getString(c.getColumnIndex("ObjectCode")));
                prod.set_firm(c.getInt(c.getColumnIndex("ObjectFirm")));
                prod.set_type(c.getInt(c.getColumnIndex("Type")));
                prod.set_name_full(c.getString(c.getColumnIndex("Name_full")));
                prod.set_addParam1(c.getString(c.getColumnIndex("AddParam1")));
                prod.set_unitType(c.isNull(c.getColumnIndex("Unit1")) ? null : c.getInt(c.getColumnIndex("Unit1")));
                prod.set_xtraInfo_serial(c.getString(c.getColumnIndex("ObjectSerial")));
                p.set_product(prod);

                retList.add(p);
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getStockInventoryDifferences");
            retList = null;
        }
        finally {
            closeCursor(c);
        }

        return retList;
    }

    /**
     * Copies CurrentDebt, LimitAmount and Block from the Customer table in the separate update
     * database into the main Customer table, matching on Code, Firm and Type. Customers absent
     * from the main table are not inserted, because update touches zero rows for them. Returns
     * true only when the main database was available and every row was processed.
     */
    public boolean updateCustomerDebt() {
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            SQLiteDatabase dbUpdate = DatabaseHelper.getInstance_v2(
                            context, "UpdateCustomerDebtDatabase.db").
                            getWritableDatabase();
            if (dbUpdate == null) return false;

            String query =
                    "SELECT Code, " +
                            "Firm, " +
                            "Type, " +
                            "CurrentDebt, " +
                            "LimitAmount, " +
                            "Block " +
                            "FROM Customer";
            // No placeholders, so an empty argument array is passed.
            c = dbUpdate.rawQuery(query, new String[]{});
            if (db != null) {
                while (c.moveToNext()) {
                    String custCode = c.getString(c.getColumnIndex("Code"));
                    int custFirm = c.getInt(c.getColumnIndex("Firm"));
                    int custType = c.getInt(c.getColumnIndex("Type"));
                    double currentDebt = c.getDouble(c.getColumnIndex("CurrentDebt"));
                    double limitAmount = c.getDouble(c.getColumnIndex("LimitAmount"));
                    int block = c.getInt(c.getColumnIndex("Block"));

                    ContentValues cv = new ContentValues();
                    cv.put("CurrentDebt", currentDebt);
                    cv.put("LimitAmount", limitAmount);
                    cv.put("Block", block);
                    db.update("Customer", cv, "Code = ? AND Firm = ? AND Type = ? ", new String[] {
                            custCode, String.valueOf(custFirm), String.valueOf(custType)});
                }
                db.close();
                dbUpdate.close();
                return true;
            }
            db.close();
            dbUpdate.close();
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "updateCustomerDebt");
            return false;
        }
        finally {
            closeCursor(c);
        }

        return false;
    }

    /**
     * Returns active products (Status 1) of the document firm, filtered by search text and by
     * AddParam1 type. If the query throws, it returns whatever rows were read so far, which may be
     * none. An empty search string skips the text filter. When no type flag is set, no type filter
     * is applied, so all types are returned rather than none.
     */
    public ArrayList<Product> getProductsNotOnInventoryDocumentByFilter(DocInfo docInfo, Head head,
                                                                        String searchString,
                                                                        boolean typeN,
                                                                        boolean typeS,
                                                                        boolean typeK) {
        Cursor c = null;
        ArrayList<Product> retList = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db == null) throw new Exception("db object is null");

            // The three LIKE placeholders are filled by three copies of the same %search% argument
            // added below. Code, name and barcode are all matched as substrings.
            String filterString = searchString.equals("") ? "" : (" AND " +
                    "(P.Code LIKE ? OR " +
                    "P.Name_full LIKE ? OR " +
                    "b.Barcode LIKE ?)");

            // vsak tip se konca z vejico, zadnja se odreze
            String typesString = (typeN ? "'N'," : "") +
                    (typeS ? "'S'," : "") +
                    (typeK ? "'K'," : "");
            // Example: typeN and typeK give "'N','K',", which is trimmed to "'N','K'". The values
            // are fixed literals, so no arguments are added for them.
            String filterTypes = filterString +
                    (typesString.equals("") ? "" :
                            (" AND P.AddParam1 IN (" + typesString.substring(0, typesString.length()-1) + ")"));

            // The Barcode join is a LEFT JOIN, so a product with no barcode of type 10115 still
            // appears. COALESCE then reports its code as the barcode. A product with several such
            // barcodes appears once per barcode.
            String query =
                    " SELECT P.Code, " +
                    "P.Firm, " +
                    "P.Type, " +
                    "P.Name_Full, " +
                    "P.AddParam1, " +
                    "P.Unit1, " +
                    "T.DocumentIdent, " +
                    "P.FixedAsset, " +
                    "P.FixedAssetSerial, " +
                    "COALESCE(b.Barcode, P.Code) As Barcode, " +
                    " P.CustomField1, " +
                    " P.CustomField2, " +
                    " P.CustomField3, " +
                    " P.CustomField4, " +
                    " P.CustomField5, " +
                    " P.CustomField6, " +
                    " P.CustomField7, " +
                    " P.CustomField8, " +
                    " P.CustomField9, " +
                    " P.CustomField10, " +
                    " P.CustomField11, " +
                    " P.CustomField12, " +
                    " P.CustomField13 " +
                    " FROM Products P " +
                    " LEFT JOIN Types T ON T.Type = P.Unit1 " +
                    "LEFT JOIN Barcode b ON b.Code = p.Code " +
                    "AND b.Firm = p.Firm " +
                    "AND b.Type = p.Type " +
                    "AND b.BcType = 10115 " +
                    "WHERE " +
                    " P.Firm = ? " +
                    " AND P.Status = ? " +
                    filterTypes;

            // The arguments are firm, status, then the LIKE values. This matches the query, where
            // filterTypes is appended after P.Firm and P.Status.
            ArrayList<String> whereArgs = new ArrayList<>();
            whereArgs.add(String.valueOf(docInfo.get_firm()));
            whereArgs.add(String.valueOf(1));
            if (!searchString.equals("")) {
                String likeArg = "%" + searchString + "%";
                whereArgs.add(likeArg);
                whereArgs.add(likeArg);
                whereArgs.add(likeArg);
            }
            c = db.rawQuery(query, whereArgs.toArray(new String[whereArgs.size()]));
            if (c.moveToFirst()) {
                do {
                    Product p = new Product();
                    p.set_code(c.getString(c.getColumnIndex("Code")));
                    p.set_defaultBarcode(c.isNull(c.getColumnIndex("BarCode")) ? null :
                            c.getString(c.getColumnIndex("BarCode")));
                    p.set_firm(c.getInt(c.getColumnIndex("Firm")));
                    p.set_type(c.getInt(c.getColumnIndex("Type")));
                    p.set_name_full(c.getString(c.getColumnIndex("Name_full")));
                    p.set_addParam1(c.getString(c.getColumnIndex("AddParam1")));
                    p.set_unitType(c.isNull(c.getColumnIndex("Unit1")) ? null : c.getInt(c.getColumnIndex("Unit1")));
                    p.set_unitTitle(c.getString(c.getColumnIndex("DocumentIdent")));
                    p.set_fixedAsset(c.getInt(c.getColumnIndex("FixedAsset")));
                    p.set_fixedAssetSerial(c.getString(c.getColumnIndex("FixedAssetSerial")));
                    p.set_customField1(c.isNull(c.getColumnIndex("CustomField1")) ? null : c.getString(c.getColumnIndex("CustomField1")));
                    p.set_customField2(c.isNull(c.getColumnIndex("CustomField2")) ? null : c.getString(c.getColumnIndex("CustomField2")));
                    p.set_customField3(c.isNull(c.getColumnIndex("CustomField3")) ? null : c.getString(c.getColumnIndex("CustomField3")));
                    p.set_customField4(c.isNull(c.getColumnIndex("CustomField4")) ? null : c.getString(c.getColumnIndex("CustomField4")));
                    p.set_customField5(c.isNull(c.getColumnIndex("CustomField5")) ? null : c.getString(c.getColumnIndex("CustomField5")));
                    p.set_customField6(c.isNull(c.getColumnIndex("CustomField6")) ? null : c.getString(c.getColumnIndex("CustomField6")));
                    p.set_customField7(c.isNull(c.getColumnIndex("CustomField7")) ? null : c.getString(c.getColumnIndex("CustomField7")));
                    p.set_customField8(c.isNull(c.getColumnIndex("CustomField8")) ? null : c.getString(c.getColumnIndex("CustomField8")));
                    p.set_customField9(c.isNull(c.getColumnIndex("CustomField9")) ? null : c.getString(c.getColumnIndex("CustomField9")));
                    p.set_customField10(c.isNull(c.getColumnIndex("CustomField10")) ? null : c.getString(c.getColumnIndex("CustomField10")));
                    p.set_customField11(c.isNull(c.getColumnIndex("CustomField11")) ? null : c.getString(c.getColumnIndex("CustomField11")));
                    p.set_customField12(c.isNull(c.getColumnIndex("CustomField12")) ? null : c.getString(c.getColumnIndex("CustomField12")));
                    p.set_customField13(c.isNull(c.getColumnIndex("CustomField13")) ? null : c.getString(c.getColumnIndex("CustomField13")));
                    retList.add(p);
                } while (c.moveToNext());
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getAllProductsNotOnInv");
        }
        finally {
            closeCursor(c);
        }

        return retList;
    }

    /**
     * Uses the same joins and filters as getProductsNotOnInventoryDocumentByFilter, so the count
     * equals that list's size. This includes the extra rows from multiple barcodes. Any change to
     * one query must be mirrored in the other. Returns 0 on failure.
     */
    public int getNumberOfProductsNotOnInventoryDocumentByFilter(DocInfo docInfo, Head head,
                                                                        String searchString,
                                                                        boolean typeN,
                                                                        boolean typeS,
                                                                        boolean typeK) {
        Cursor c = null;
        int retNum = 0;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) throw new Exception("db object is null");

            String filterString = searchString.equals("") ? "" : (" AND " +
                    "(P.Code LIKE ? OR " +
                    "P.Name_full LIKE ? OR " +
                    "b.Barcode LIKE ?)");

            // vsak tip se konca z vejico, zadnja se odreze
            String typesString = (typeN ? "'N'," : "") +
                    (typeS ? "'S'," : "") +
                    (typeK ? "'K'," : "");
            String filterTypes = filterString +
                    (typesString.equals("") ? "" :
                            (" AND P.AddParam1 IN (" + typesString.substring(0, typesString.length()-1) + ")"));

            String query =
                    " SELECT COUNT(P.Code) " +
                    "FROM Products P " +
                    " LEFT JOIN Types T ON T.Type = P.Unit1 " +
                    "LEFT JOIN Barcode b ON b.Code = p.Code " +
                    "AND b.Firm = p.Firm " +
                    "AND b.Type = p.Type " +
                    "AND b.BcType = 10115 " +
                    "WHERE " +
                    " P.Firm = ? " +
                    " AND P.Status = ? " +
                    filterTypes;

            ArrayList<String> whereArgs = new ArrayList<>();
            whereArgs.add(String.valueOf(docInfo.get_firm()));
            whereArgs.add(String.valueOf(1));
            if (!searchString.equals("")) {
                String likeArg = "%" + searchString + "%";
                whereArgs.add(likeArg);
                whereArgs.add(likeArg);
                whereArgs.add(likeArg);
            }
            c = db.rawQuery(query, whereArgs.toArray(new String[whereArgs.size()]));
            if (c.moveToFirst()) {
                retNum = c.getInt(0);
            }
            closeCursor(c);
            return retNum;
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getNumberOfProductsNotO");
            return 0;
        }
    }

    /**
     * Returns the SIdd of the stock row linked to this document position, or -1 when none is found
     * or the query fails. Only the first matching row is used.
     */
    public Integer getSiddForPosition(Position position, String serialOrLot, Head head) {
        Cursor c = null;
        Integer ret = -1;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) throw new Exception("Error in getSidd - db object is null");

            // The inner JOIN drops link rows that have no Stock row. The serial condition is added
            // only for a non-empty serialOrLot. "".equals(null) is false, so a null value falls
            // through to the null check without throwing.
            String query =
                    " SELECT DSL.SIdd " +
                            "FROM Documents_stock_link DSL " +
                            "JOIN Stock S ON S.Sidd = DSL.Sidd " +
                            " WHERE " +
                            " DSL.Head = ? " +
                            "AND  DSL.Position = ? " +
                            "AND  DSL.Firm = ? " +
                            " " + (!"".equals(serialOrLot) && serialOrLot != null ?  " AND S.ObjectSerial = ?" : "");

            // The argument count must match the placeholders: four with the serial condition,
            // three without it.
            String[] whereArgs =
                    (!"".equals(serialOrLot) && serialOrLot != null  ?
                    new String[] { String.valueOf(head.get_head()),
                            String.valueOf(position.get_position()),
                            String.valueOf(head.get_firm()),
                            String.valueOf(serialOrLot) } :
                    new String[] { String.valueOf(head.get_head()),
                            String.valueOf(position.get_position()),
                            String.valueOf(head.get_firm())
                    });

            c = db.rawQuery(query, whereArgs);
            if (c.moveToFirst()) {
                ret = c.getInt(c.getColumnIndex("SIdd"));
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getSidd");
            ret = -1;
        }
        finally {
            closeCursor(c);
        }
        return ret;
    }

    /**
     * Returns the SIdds of active stock rows (Status 1) for the product at the given location. It
     * narrows to objectSerial when that is non-empty. Returns an empty list when nothing matches
     * and null on failure.
     */
    public List<Integer> getActiveStockSiddsForProduct(Product product, si.garleno.domain.Location location, String objectSerial) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) throw new Exception("Error in getSidd - db object is null");

            String query =
                    " SELECT SIdd " +
                            "FROM Stock s " +
                            "WHERE " +
                            " s.ObjectCode = ? " +
                            "AND  s.ObjectFirm = ? " +
                            "AND  s.ObjectType = ? " +
                            "AND  s.LocCode = ? " +
                            "AND  s.LocFirm = ? " +
                            "AND  s.LocType = ? " +
                            "AND  s.Status= ? ";


            LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<>();
            whereArgsMap.put("ObjectCode", String.valueOf(product.get_code()));
            whereArgsMap.put("ObjectFirm", String.valueOf(product.get_firm()));
            whereArgsMap.put("ObjectType", String.valueOf(product.get_type()));
            whereArgsMap.put("LocCode", String.valueOf(location.get_code()));
            whereArgsMap.put("LocFirm", String.valueOf(location.get_firm()));
            whereArgsMap.put("LocType", String.valueOf(location.get_type()));
            whereArgsMap.put("Status", String.valueOf(1));
            if (objectSerial != null && !objectSerial.isEmpty()) {
                // Appended after Status and put into the map last, so its argument stays last in
                // values(). All map keys are distinct, so no earlier argument is replaced.
                query += " AND s.ObjectSerial = ? ";
                whereArgsMap.put("ObjectSerial", objectSerial);
            }

            c = db.rawQuery(query, whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]));

            List<Integer> retSidd = new ArrayList<>();
            while (c.moveToNext()) {
                retSidd.add(c.getInt(c.getColumnIndex("SIdd")));
            }

            closeCursor(c);

            return retSidd;
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getActStckSidForProd");
            return null;
        }
    }
}
